/*
 * Runs the home screen: it loads the device's site configuration and the site's user list, tracks
 * which user is selected through a shared holder, and drives the PIN modal that clocks users in or
 * out. UI events change the private `_uiState`, and `uiState` merges it with the holder's selected
 * user for the screen to observe. The init coroutine must read `siteId` before any clock call can
 * send the right site. A clock request picks its action from the modal's target user, refreshes
 * the user list, may select the resolved user, and can bridge straight to a wash tile. A lockout
 * result starts a one-second countdown.
 */
package au.com.renlabex.miwash.ui.screens.home

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.location.LocationCaptureService
import au.com.renlabex.miwash.data.remote.dto.SiteUserDto
import au.com.renlabex.miwash.data.repository.AttendanceRepository
import au.com.renlabex.miwash.data.repository.ClockResult
import au.com.renlabex.miwash.data.repository.SiteUsersResult
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.session.SelectedUser
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val attendanceRepository: AttendanceRepository,
    private val deviceConfigDataStore: DeviceConfigDataStore,
    private val selectedUserHolder: SelectedUserHolder,
    private val locationCaptureService: LocationCaptureService,
    private val serviceTypeHolder: ServiceTypeHolder
) : ViewModel() {

    // Catalog name for a service-type key (falls back to the wire value when unresolvable).
    fun nameFor(key: ServiceTypeKey): String = serviceTypeHolder.nameFor(key) ?: key.wireValue

    /**
     * Mutable source of screen state; every change replaces it with a copy.
     */
    private val _uiState = MutableStateFlow(HomeUiState())

    /**
     * `selectedUserId` is not kept in `_uiState` but taken from the holder, so a selection made on
     * another screen still shows here; the upstream stays active for 5 seconds after the last
     * collector leaves.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        _uiState,
        selectedUserHolder.selectedUser
    ) { state, selected ->
        state.copy(selectedUserId = selected?.id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), _uiState.value)

    /**
     * Stays null until the init coroutine reads it, so a clock request sent before then carries a
     * null site.
     */
    private var siteId: Int? = null
    /**
     * Kept so that a new lockout cancels the countdown of an earlier one.
     */
    private var lockoutTickerJob: Job? = null

    init {
        // Each `first()` suspends until its store emits, so the site name, allowed service type
        // and user load follow this order.
        viewModelScope.launch {
            siteId = deviceConfigDataStore.siteId.first()
            val allowedKey = serviceTypeHolder.keyForId(deviceConfigDataStore.allowedServiceTypeId.first())
            _uiState.value = _uiState.value.copy(
                siteName = deviceConfigDataStore.siteName.first() ?: "",
                allowedServiceType = allowedKey
            )
            loadSiteUsers()
        }
    }

    /**
     * The first resume after construction is skipped because init already loads users; each later
     * return, for example back from the queue, reloads them.
     */
    fun onHomeResumed() {
        if (!hasEnteredHomeBefore) {
            hasEnteredHomeBefore = true
            return
        }
        loadSiteUsers()
    }

    private var hasEnteredHomeBefore = false

    /**
     * Clears the modal, PIN, dialog and pending navigation, while the user list, lockout state and
     * selection stay as they are.
     */
    fun onLeavingHomeForQueue() {
        _uiState.value = _uiState.value.copy(
            clockModalUser = null,
            clockModalKind = ClockModalKind.STANDARD,
            quickClockInTarget = null,
            pin = "",
            pinError = null,
            isSubmittingPin = false,
            geoDialogMessage = null,
            navigateTo = null
        )
    }

    fun loadSiteUsers() {
        viewModelScope.launch {
            refreshSiteUsers()
        }
    }

    /**
     * Suspends instead of launching, so `submitPin` can wait for a fresh list before it selects a
     * user.
     */
    private suspend fun refreshSiteUsers() {
        _uiState.value = _uiState.value.copy(isLoadingUsers = true, loadError = null)
        when (val result = attendanceRepository.siteUsers()) {
            is SiteUsersResult.Success -> {
                // Sorting ignores case, so "bob" sorts before "Carol".
                _uiState.value = _uiState.value.copy(
                    isLoadingUsers = false,
                    users = result.users.sortedBy { it.name.lowercase() }
                )
            }
            is SiteUsersResult.Error -> {
                // On failure the earlier user list is kept, and only the error is shown.
                _uiState.value = _uiState.value.copy(
                    isLoadingUsers = false,
                    loadError = result.message
                )
            }
        }
    }

    /**
     * Tapping the user who is already selected deselects them; tapping anyone else replaces the
     * selection.
     */
    fun onUserSingleTap(user: SiteUserDto) {
        val selectedUser = selectedUserHolder.selectedUser.value
        if (selectedUser?.id == user.id) {
            selectedUserHolder.clear()
        } else {
            selectedUserHolder.select(
                SelectedUser(user.id, user.name, user.roles, user.canCancelWashJobs)
            )
        }
    }

    /**
     * Opens the standard modal aimed at this user; the PIN then decides whether the action is in
     * or out.
     */
    fun onUserDoubleTap(user: SiteUserDto) {
        _uiState.value = _uiState.value.copy(
            clockModalUser = user,
            clockModalKind = ClockModalKind.STANDARD,
            pin = "",
            pinError = null
        )
    }

    fun onWashTileTap(serviceType: ServiceTypeKey) {
        val state = _uiState.value
        val selectedId = selectedUserHolder.selectedUser.value?.id
        // A selected user missing from the loaded list counts the same as no user and gets the
        // quick modal.
        val user = if (selectedId != null) state.users.find { it.id == selectedId } else null

        // Only a clocked-in selected user goes straight to the tile; everyone else must clock in
        // first through the quick modal.
        if (user != null && user.isClockedIn) {
            _uiState.value = state.copy(navigateTo = serviceType)
        } else {
            _uiState.value = state.copy(
                clockModalUser = null,
                clockModalKind = ClockModalKind.QUICK_FROM_TILE,
                quickClockInTarget = serviceType,
                pin = "",
                pinError = null
            )
        }
    }

    fun onPinChanged(pin: String) {
        // Any edit clears the previous error message.
        _uiState.value = _uiState.value.copy(pin = pin, pinError = null)
    }

    fun cancelClockModal() {
        // `clockModalKind` is left unchanged; the next open sets it again.
        _uiState.value = _uiState.value.copy(
            clockModalUser = null,
            quickClockInTarget = null,
            pin = "",
            pinError = null
        )
    }

    fun dismissGeoDialog() {
        _uiState.value = _uiState.value.copy(geoDialogMessage = null)
    }

    fun submitPin() {
        val state = _uiState.value
        // The call is ignored unless the PIN has exactly 4 characters, no lockout is active and no
        // request is in flight.
        if (state.pin.length != 4 || state.isLocked || state.isSubmittingPin) return
        val isQuickClockIn = state.clockModalKind == ClockModalKind.QUICK_FROM_TILE

        // `state` is a snapshot taken before launch, so the PIN, target user and tile come from
        // the moment of submission.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmittingPin = true, pinError = null)
            // If no location is available, null coordinates are sent.
            val location: Location? = locationCaptureService.getCurrentLocation()
            val targetUser = state.clockModalUser
            // The quick modal has no target user, so it always clocks in; "out" needs a known user
            // who is clocked in.
            val action = if (targetUser != null && targetUser.isClockedIn) "out" else "in"

            when (val result = attendanceRepository.clock(
                state.pin,
                action,
                siteId,
                location?.latitude,
                location?.longitude
            )) {
                is ClockResult.Success -> {
                    // The list is refreshed before selection, so `selectResolvedUser` can copy
                    // roles from current data.
                    refreshSiteUsers()
                    if (targetUser != null && action == "out") {
                        selectedUserHolder.clearIfSelected(targetUser.id)
                    }
                    // Only the quick path carries the tapped tile forward, so a clock-in from a
                    // tile continues to that wash screen.
                    val bridgeTarget = if (isQuickClockIn) state.quickClockInTarget else null
                    _uiState.value = _uiState.value.copy(
                        isSubmittingPin = false,
                        clockModalUser = null,
                        quickClockInTarget = null,
                        pin = "",
                        geoDialogMessage = if (result.locationFlagged) result.locationMessage else null,
                        navigateTo = bridgeTarget
                    )
                    // Only the quick path auto-selects the resolved user, and only when the server
                    // returned an id.
                    if (isQuickClockIn && action == "in" && result.userId != null) {
                        selectResolvedUser(result.userId, result.userName)
                    }
                }
                is ClockResult.AlreadyClockedIn -> {
                    // The list is refreshed even though nothing changed, so the clocked-in flag in
                    // the UI matches the server.
                    refreshSiteUsers()
                    val bridgeTarget = if (isQuickClockIn) state.quickClockInTarget else null
                    _uiState.value = _uiState.value.copy(
                        isSubmittingPin = false,
                        clockModalUser = null,
                        quickClockInTarget = null,
                        pin = "",
                        navigateTo = bridgeTarget
                    )
                    if (isQuickClockIn) {
                        selectResolvedUser(result.userId, result.userName)
                    }
                }
                is ClockResult.WrongPin -> {
                    // A missing count shows as 0; a count of 1 reads "1 attempt remaining" and a
                    // count of 3 reads "3 attempts remaining".
                    val remaining = result.attemptsRemaining ?: 0
                    _uiState.value = _uiState.value.copy(
                        isSubmittingPin = false,
                        pin = "",
                        pinError = "Incorrect PIN. $remaining attempt${if (remaining == 1) "" else "s"} remaining."
                    )
                }
                is ClockResult.Locked -> {
                    handleLocked(result.lockedUntilIso)
                }
                is ClockResult.GeoBlocked -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingPin = false,
                        pin = "",
                        geoDialogMessage = result.message
                    )
                }
                is ClockResult.Error -> {
                    // The PIN and modal stay in place, so the user can resend without typing
                    // again.
                    _uiState.value = _uiState.value.copy(
                        isSubmittingPin = false,
                        pinError = result.message
                    )
                }
            }
        }
    }

    /**
     * Details come from the loaded list first, then from the server's name, then fall back to an
     * empty name, no roles and no cancel right.
     */
    private fun selectResolvedUser(userId: Int, userName: String?) {
        val existing = _uiState.value.users.find { it.id == userId }
        selectedUserHolder.select(
            SelectedUser(
                id = userId,
                name = existing?.name ?: userName ?: "",
                roles = existing?.roles ?: emptyList(),
                canCancelWashJobs = existing?.canCancelWashJobs ?: false
            )
        )
    }

    // Shows the lockout message and counts down to the server-provided unlock time.
    private fun handleLocked(lockedUntilIso: String?) {
        // A missing or unparseable time gives null, so the message is shown but no countdown
        // starts.
        val lockedUntil = lockedUntilIso?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
        _uiState.value = _uiState.value.copy(
            isSubmittingPin = false,
            pin = "",
            pinError = "Too many incorrect attempts. Try again later.",
            lockedUntil = lockedUntil
        )
        startLockoutTicker(lockedUntil)
    }

    private fun startLockoutTicker(lockedUntil: OffsetDateTime?) {
        // Any earlier countdown is cancelled before the null check, so even a lockout with no time
        // stops a stale ticker.
        lockoutTickerJob?.cancel()
        if (lockedUntil == null) return
        lockoutTickerJob = viewModelScope.launch {
            while (true) {
                // `seconds` truncates toward zero: 90.7 s left shows 90, and at 0.4 s left the
                // value is 0, which ends the lock.
                val remaining = Duration.between(OffsetDateTime.now(), lockedUntil).seconds
                if (remaining <= 0) {
                    // When the unlock time passes, the error and lock are cleared so that
                    // `submitPin` accepts input again.
                    _uiState.value = _uiState.value.copy(
                        pinError = null,
                        lockedUntil = null,
                        lockoutSecondsRemaining = 0
                    )
                    break
                }
                _uiState.value = _uiState.value.copy(lockoutSecondsRemaining = remaining)
                delay(1_000)
            }
        }
    }
}
