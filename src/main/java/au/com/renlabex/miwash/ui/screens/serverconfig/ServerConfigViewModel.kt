package au.com.renlabex.miwash.ui.screens.serverconfig

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.repository.AdminPinResult
import au.com.renlabex.miwash.data.repository.DeviceConfigRepository
import au.com.renlabex.miwash.data.repository.ServiceTypeFetchResult
import au.com.renlabex.miwash.data.repository.ServiceTypeRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.TimingThresholds
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import java.time.LocalTime
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Upper bound on admin PIN tries before a lockout window applies.
 */
private const val MAX_PIN_ATTEMPTS = 5

/** Shown while a threshold save is blocked by the order rule. */
const val TIMING_ORDER_ERROR = "Check the Timing Thresholds — each Near value must be earlier than its Over value."

/**
 * Drives the server-configuration flow: choose an environment, validate the admin PIN, then edit
 * and save the device's site, service type, timing thresholds and due-date defaults. All state is
 * exposed through uiState; every change replaces the whole state with a copy.
 */
@HiltViewModel
class ServerConfigViewModel @Inject constructor(
    private val repository: DeviceConfigRepository,
    private val environmentHolder: EnvironmentHolder,
    private val deviceConfigDataStore: DeviceConfigDataStore,
    private val serviceTypeRepository: ServiceTypeRepository,
    private val serviceTypeHolder: ServiceTypeHolder,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ServerConfigUiState(deviceId = repository.deviceId))
    val uiState: StateFlow<ServerConfigUiState> = _uiState.asStateFlow()

    private var lockoutTickerJob: Job? = null

    init {
        // Surface whether a configuration is already persisted, and whether the service-type
        // snapshot is already loaded in the holder.
        viewModelScope.launch {
            // Reads only the current value of the configured flag; later changes to it are not
            // observed.
            val isConfigured = deviceConfigDataStore.isConfigured.first()
            _uiState.value = _uiState.value.copy(
                serviceTypesReady = serviceTypeHolder.isReady(),
                canCancelFromSelectServer = isConfigured,
            )
        }
    }

    /**
     * Human display name for a [ServiceTypeKey], derived from the live service_types
     * snapshot; null means "Both". Falls back to the canonical wire value if the snapshot
     * has no name for the key.
     */
    fun labelFor(key: ServiceTypeKey?): String {
        // A null key is "Both". Otherwise the snapshot's name is used, falling back to the key's
        // wire value.
        return if (key == null) "Both" else (serviceTypeHolder.nameFor(key) ?: key.wireValue)
    }

    /** Called when the admin selects a server environment; moves on to the admin PIN step. */
    fun selectEnvironment(environment: String) {
        // Set before the clear and the fetch, so the refresh runs against the new environment.
        environmentHolder.setEnvironment(environment)
        // The environment changed, so any loaded or cached service types no longer apply: clear
        // them, wipe the disk snapshot and fetch fresh ones. serviceTypesReady resets to false so
        // the selector stays disabled until the fetch completes.
        serviceTypeHolder.clear()
        _uiState.value = _uiState.value.copy(
            step = ServerConfigStep.ADMIN_PIN,
            environment = environment,
            pin = "",
            errorMessage = null,
            serviceTypesReady = false,
            serviceTypeError = null,
        )
        viewModelScope.launch {
            // The disk snapshot is wiped before the fetch starts, so a failed fetch can't leave
            // stale types from the old environment.
            deviceConfigDataStore.clearServiceTypeSnapshot()
            fetchServiceTypes()
        }
    }

    /** Re-fetches the service types in the background. */
    fun retryServiceTypes() {
        viewModelScope.launch {
            fetchServiceTypes()
        }
    }

    /** Fetches the service types and surfaces the result on serviceTypesReady / serviceTypeError. */
    private suspend fun fetchServiceTypes() {
        // Success marks the types ready. An error keeps them not ready and carries the message for
        // display.
        when (val result = serviceTypeRepository.refresh()) {
            is ServiceTypeFetchResult.Success ->
                _uiState.value = _uiState.value.copy(serviceTypesReady = true, serviceTypeError = null)
            is ServiceTypeFetchResult.Error ->
                _uiState.value = _uiState.value.copy(
                    serviceTypesReady = false,
                    serviceTypeError = result.message,
                )
        }
    }

    fun onPinChanged(pin: String) {
        // Any edit clears the PIN error.
        _uiState.value = _uiState.value.copy(pin = pin, errorMessage = null)
    }

    /** Backs out of the admin PIN step to re-select the server (e.g. to switch environment). */
    fun cancelPinEntry() {
        // Leaves the environment and the service types as they are.
        _uiState.value = _uiState.value.copy(step = ServerConfigStep.SELECT_SERVER, pin = "", errorMessage = null)
    }

    fun submitPin() {
        val currentPin = _uiState.value.pin
        // Only a five-character PIN is submitted. Any other length returns silently.
        if (currentPin.length != 5) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Network validation. isLoading stays true until one of the branches below clears it;
            // the Configured branch leaves it set.
            when (val result = repository.validateAdminPin(currentPin)) {
                is AdminPinResult.Success -> {
                    // Pre-select the site: an existing assignment's site wins; otherwise fall back
                    // to the first site the PIN-validate response returned.
                    val existing = result.existingDevice
                    // Site precedence: the existing device's site, then the first site returned,
                    // then null when the list is empty.
                    val preSelectedSiteId = existing?.siteId ?: result.sites.firstOrNull()?.id
                    // Service type: honor an existing assignment; no existing device, or a null
                    // server service_type_id, resolves to null ("Both").
                    val preSelectedServiceType = serviceTypeHolder.keyForId(existing?.serviceTypeId)
                    // Restrict-to-own-role: honor an existing assignment's flag; fresh device opts out.
                    val preSelectedRestrict = existing?.restrictOtherRoles ?: false
                    // Pre-populate the timing/due-date pickers from the persisted values so the
                    // admin sees their current settings.
                    val dsNearCarDetailMin = deviceConfigDataStore.carDetailNearMinutes.first()
                    val dsNearCarDetailSec = deviceConfigDataStore.carDetailNearSeconds.first()
                    val dsOverCarDetailMin = deviceConfigDataStore.carDetailOverMinutes.first()
                    val dsOverCarDetailSec = deviceConfigDataStore.carDetailOverSeconds.first()
                    // Persisted minute and second parts are combined into threshold totals. The
                    // save path splits them back into parts with the *Part accessors.
                    val detailThresholds = TimingThresholds.of(
                        dsNearCarDetailMin, dsNearCarDetailSec, dsOverCarDetailMin, dsOverCarDetailSec,
                    )
                    val dsNearServiceWashMin = deviceConfigDataStore.serviceWashNearMinutes.first()
                    val dsNearServiceWashSec = deviceConfigDataStore.serviceWashNearSeconds.first()
                    val dsOverServiceWashMin = deviceConfigDataStore.serviceWashOverMinutes.first()
                    val dsOverServiceWashSec = deviceConfigDataStore.serviceWashOverSeconds.first()
                    val serviceWashThresholds = TimingThresholds.of(
                        dsNearServiceWashMin, dsNearServiceWashSec, dsOverServiceWashMin, dsOverServiceWashSec,
                    )
                    val dsShowCancel = deviceConfigDataStore.showCancelInQueue.first()
                    val dsDetailDueOffset = deviceConfigDataStore.dueDateDetailOffsetDays.first()
                    val dsDetailDueTime = deviceConfigDataStore.dueDateDetailTime.first()
                    val dsServiceDueOffset = deviceConfigDataStore.dueDateServiceOffsetDays.first()
                    val dsServiceDueTime = deviceConfigDataStore.dueDateServiceTime.first()
                    val dsRestrictPast = deviceConfigDataStore.dueDateRestrictPast.first()
                    // The copy is built on the state after the datastore reads, so a service-type
                    // fetch that finished during them is kept.
                    _uiState.value = _uiState.value.copy(
                        step = ServerConfigStep.CONFIGURE_FORM,
                        pin = currentPin,
                        isLoading = false,
                        sites = result.sites,
                        existingDevice = result.existingDevice,
                        selectedSiteId = preSelectedSiteId,
                        selectedServiceType = preSelectedServiceType,
                        restrictOtherRoles = preSelectedRestrict,
                        carDetailThresholds = detailThresholds,
                        serviceWashThresholds = serviceWashThresholds,
                        showCancelInQueue = dsShowCancel,
                        dueDateDetailOffsetDays = dsDetailDueOffset,
                        dueDateDetailTime = dsDetailDueTime,
                        dueDateServiceOffsetDays = dsServiceDueOffset,
                        dueDateServiceTime = dsServiceDueTime,
                        dueDateRestrictPast = dsRestrictPast,
                    )
                }
                is AdminPinResult.IncorrectPin -> {
                    // A missing count is shown as 0, for example "0 attempts remaining".
                    val remaining = result.attemptsRemaining ?: 0
                    // Singular only for exactly 1, so the message reads "1 attempt" but "2
                    // attempts".
                    val word = if (remaining == 1) "attempt" else "attempts"
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Incorrect PIN. $remaining $word remaining.",
                        attemptsRemaining = remaining,
                        pin = "",
                    )
                }
                is AdminPinResult.Locked -> {
                    handleLocked(result.lockedUntilIso)
                }
                is AdminPinResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message,
                    )
                }
                is AdminPinResult.Configured -> Unit
            }
        }
    }

    fun selectSite(siteId: Int) {
        _uiState.value = _uiState.value.copy(selectedSiteId = siteId)
    }

    fun selectServiceType(serviceType: ServiceTypeKey?) {
        _uiState.value = _uiState.value.copy(
            selectedServiceType = serviceType,
            // "Both" has no single home role to restrict to, so the restrict flag resets off.
            restrictOtherRoles = if (serviceType == null) false else _uiState.value.restrictOtherRoles,
        )
    }

    fun onRestrictOtherRolesChanged(checked: Boolean) {
        // Disabled (no-op) while "Both" is selected — no single home role to restrict to.
        if (_uiState.value.selectedServiceType == null) return
        _uiState.value = _uiState.value.copy(restrictOtherRoles = checked)
    }

    fun onCarDetailNearChanged(minutes: Int, seconds: Int) {
        // Reject an out-of-range seconds part rather than clamp it.
        if (!TimingThresholds.isValidSecondsPart(seconds)) return
        val current = _uiState.value.carDetailThresholds
        _uiState.value = _uiState.value.copy(
            carDetailThresholds = current.copy(nearAfterSeconds = TimingThresholds.totalSeconds(minutes, seconds)),
        )
    }

    fun onCarDetailOverChanged(minutes: Int, seconds: Int) {
        if (!TimingThresholds.isValidSecondsPart(seconds)) return // see onCarDetailNearChanged
        val current = _uiState.value.carDetailThresholds
        _uiState.value = _uiState.value.copy(
            carDetailThresholds = current.copy(overAfterSeconds = TimingThresholds.totalSeconds(minutes, seconds)),
        )
    }

    fun onServiceWashNearChanged(minutes: Int, seconds: Int) {
        if (!TimingThresholds.isValidSecondsPart(seconds)) return // see onCarDetailNearChanged
        val current = _uiState.value.serviceWashThresholds
        _uiState.value = _uiState.value.copy(
            serviceWashThresholds = current.copy(nearAfterSeconds = TimingThresholds.totalSeconds(minutes, seconds)),
        )
    }

    fun onServiceWashOverChanged(minutes: Int, seconds: Int) {
        if (!TimingThresholds.isValidSecondsPart(seconds)) return // see onCarDetailNearChanged
        val current = _uiState.value.serviceWashThresholds
        _uiState.value = _uiState.value.copy(
            serviceWashThresholds = current.copy(overAfterSeconds = TimingThresholds.totalSeconds(minutes, seconds)),
        )
    }

    fun onShowCancelInQueueChanged(checked: Boolean) {
        _uiState.value = _uiState.value.copy(showCancelInQueue = checked)
    }

    fun onDueDateOffsetChanged(key: ServiceTypeKey, offsetDays: Int) {
        // Clamped to the range 0 to 7 days, so -3 becomes 0 and 10 becomes 7.
        val clamped = offsetDays.coerceIn(WashJobDueDate.MIN_OFFSET_DAYS, WashJobDueDate.MAX_OFFSET_DAYS)
        val current = _uiState.value
        // Any key other than DETAIL updates the service due-date fields.
        _uiState.value = if (key == ServiceTypeKey.DETAIL) {
            current.copy(dueDateDetailOffsetDays = clamped)
        } else {
            current.copy(dueDateServiceOffsetDays = clamped)
        }
    }

    fun onDueDateTimeChanged(key: ServiceTypeKey, time: LocalTime) {
        val current = _uiState.value
        // Same split as the offset: DETAIL or else service.
        _uiState.value = if (key == ServiceTypeKey.DETAIL) {
            current.copy(dueDateDetailTime = time)
        } else {
            current.copy(dueDateServiceTime = time)
        }
    }

    fun onDueDateRestrictPastChanged(checked: Boolean) {
        _uiState.value = _uiState.value.copy(dueDateRestrictPast = checked)
    }

    fun saveConfiguration(fcmToken: String? = null) {
        val state = _uiState.value
        // Without a selected site the save does nothing and shows no message.
        val siteId = state.selectedSiteId ?: return
        // Block the save before hitting the network if any Near/Over pair is out of order.
        if (!state.isTimingConfigValid) {
            _uiState.value = state.copy(
                errorMessage = TIMING_ORDER_ERROR,
            )
            return
        }
        // Send null only for "Both". A named type whose server id isn't known yet must not
        // silently become "Both" — block the save and ask for a retry instead.
        val selectedServiceType = state.selectedServiceType
        val serviceTypeId: Int? = if (selectedServiceType == null) {
            null
        } else {
            // A null id here means the holder has no mapping yet, for example while the fetch is
            // still running. The save returns before any network call.
            serviceTypeHolder.idFor(selectedServiceType)
                ?: run {
                    _uiState.value = state.copy(
                        errorMessage = "Service configuration is not ready yet. Please retry.",
                    )
                    return
                }
        }
        viewModelScope.launch {
            // This copies the snapshot taken at the start of the save, not the live state, so
            // edits made after the save began are dropped from the UI.
            _uiState.value = state.copy(isLoading = true, errorMessage = null)
            when (
                val result = repository.configure(
                    pin = state.pin,
                    siteId = siteId,
                    serviceTypeId = serviceTypeId,
                    restrictOtherRoles = state.restrictOtherRoles,
                    // The device's current FCM token, or null if not known.
                    fcmToken = fcmToken,
                )
            ) {
                is AdminPinResult.Configured -> {
                    // Persist the cached identity with the same serviceTypeId just sent.
                    val selectedSiteName = state.sites.firstOrNull { it.id == siteId }?.name ?: ""
                    // Fall back to "live" when no environment was recorded.
                    val environment = state.environment ?: EnvironmentHolder.LIVE
                    // Runs only after the server accepted configure. Local tunables are written
                    // after the identity, so a failure on the server side leaves the stored
                    // settings untouched.
                    repository.persistConfiguration(
                        environment = environment,
                        siteId = siteId,
                        siteName = selectedSiteName,
                        serviceTypeId = serviceTypeId,
                        restrictOtherRoles = state.restrictOtherRoles,
                    )
                    // Commit the local tunables now that configure succeeded.
                    deviceConfigDataStore.setTimingThresholds(
                        carDetailNearMinutes = state.carDetailThresholds.nearMinutesPart,
                        carDetailNearSeconds = state.carDetailThresholds.nearSecondsPart,
                        carDetailOverMinutes = state.carDetailThresholds.overMinutesPart,
                        carDetailOverSeconds = state.carDetailThresholds.overSecondsPart,
                        serviceWashNearMinutes = state.serviceWashThresholds.nearMinutesPart,
                        serviceWashNearSeconds = state.serviceWashThresholds.nearSecondsPart,
                        serviceWashOverMinutes = state.serviceWashThresholds.overMinutesPart,
                        serviceWashOverSeconds = state.serviceWashThresholds.overSecondsPart,
                    )
                    deviceConfigDataStore.setShowCancelInQueue(state.showCancelInQueue)
                    deviceConfigDataStore.setDueDateDefaults(
                        detailOffsetDays = state.dueDateDetailOffsetDays,
                        detailTime = state.dueDateDetailTime,
                        serviceOffsetDays = state.dueDateServiceOffsetDays,
                        serviceTime = state.dueDateServiceTime,
                        restrictPast = state.dueDateRestrictPast,
                    )
                    // saveSucceeded marks success. Later results reuse the live state rather than the
                    // snapshot.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        saveSucceeded = true,
                    )
                }
                is AdminPinResult.IncorrectPin -> {
                    // Server rejected the PIN on configure; send the admin back to re-enter it.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Your session expired — please re-enter the PIN.",
                        step = ServerConfigStep.ADMIN_PIN,
                        pin = "",
                    )
                }
                is AdminPinResult.Locked -> {
                    handleLocked(result.lockedUntilIso)
                }
                is AdminPinResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message,
                    )
                }
                is AdminPinResult.Success -> Unit
            }
        }
    }

    private fun handleLocked(lockedUntilIso: String?) {
        // A missing or malformed timestamp becomes null. The error still shows, but no countdown
        // runs and lockedUntil stays null.
        val lockedUntil = lockedUntilIso?.let {
            runCatching { OffsetDateTime.parse(it) }.getOrNull()
        }
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            errorMessage = "Too many incorrect attempts. Try again later.",
            lockedUntil = lockedUntil,
            pin = "",
        )
        startLockoutTicker(lockedUntil)
    }

    private fun startLockoutTicker(lockedUntil: OffsetDateTime?) {
        // Any earlier ticker is cancelled first, so a second lockout, or one with an unparseable
        // time, never leaves an old countdown writing into the state.
        lockoutTickerJob?.cancel()
        if (lockedUntil == null) return
        lockoutTickerJob = viewModelScope.launch {
            while (true) {
                // Whole seconds left, truncated toward zero. With 2.6 s remaining this gives 2;
                // with 0.4 s it gives 0, which ends the lockout at once.
                val remaining = Duration.between(OffsetDateTime.now(), lockedUntil)
                    .seconds
                // When the time has passed, the lock, the countdown and the lockout message are
                // all cleared, and the loop exits.
                if (remaining <= 0L) {
                    _uiState.value = _uiState.value.copy(
                        lockedUntil = null,
                        lockoutSecondsRemaining = 0L,
                        errorMessage = null,
                    )
                    break
                }
                _uiState.value = _uiState.value.copy(lockoutSecondsRemaining = remaining)
                // Ticks once a second. The remainder is recomputed from the clock each pass, so a
                // late tick doesn't make the countdown drift.
                delay(1_000L)
            }
        }
    }
}
