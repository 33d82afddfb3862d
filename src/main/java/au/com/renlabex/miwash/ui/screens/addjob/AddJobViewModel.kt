/*
 * Drives the add-job form. A single MutableStateFlow of AddJobUiState is replaced with copy() on
 * every event and exposed read-only to the UI. initialize stores the service type and reads the
 * site id and past-date rule from DeviceConfigDataStore; then loadForm fetches customers and
 * dropdowns and generates a default due date, while selectServiceType reloads only wash types.
 * submit creates the job through VehicleRepository and, for ADD_AND_START, follows with a status
 * update to "in_progress". The combined outcome becomes field errors, a success message, a created
 * id kept for retry, or a flag to navigate Home. The acting user comes from SelectedUserHolder,
 * which is cleared after a completed Service start or on closeAndGoHome.
 */
package au.com.renlabex.miwash.ui.screens.addjob

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.ApiResult
import au.com.renlabex.miwash.data.remote.dto.WashTypeDto
import au.com.renlabex.miwash.data.repository.CreateJobResult
import au.com.renlabex.miwash.data.repository.JobActionResult
import au.com.renlabex.miwash.data.repository.VehicleRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import au.com.renlabex.miwash.data.session.isAdminTier
import au.com.renlabex.miwash.ui.components.CapturedPhoto
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Matched by exact, case-sensitive equality against WashTypeDto.name, so a wash type named
 * "standard wash" is not pre-selected.
 */
private const val SERVICE_WASH_DEFAULT_WASH_TYPE_NAME = "Standard Wash"

/**
 * Chooses the wash type to pre-select once the form loads.
 *
 * Service forms pre-select "Standard Wash" by name, falling back to null if no wash type has
 * that name. Other forms get null.
 */
internal fun defaultWashTypeId(
    serviceTypeKey: ServiceTypeKey?,
    washTypes: List<WashTypeDto>,
): Int? =
    when (serviceTypeKey) {
        // With wash types [3 "Premium", 7 "Standard Wash"], a SERVICE key yields 7; if names
        // repeat the first match wins, and a null or any other key yields null.
        ServiceTypeKey.SERVICE ->
            washTypes.find { it.name == SERVICE_WASH_DEFAULT_WASH_TYPE_NAME }?.id
        else -> null
    }

/**
 * The two holders are read at call time, so each action uses whichever acting user and
 * service-type ids are current when it runs.
 */
@HiltViewModel
class AddJobViewModel @Inject constructor(
    private val vehicleRepository: VehicleRepository,
    private val deviceConfigDataStore: DeviceConfigDataStore,
    private val selectedUserHolder: SelectedUserHolder,
    private val serviceTypeHolder: ServiceTypeHolder,
) : ViewModel() {
    /**
     * Every mutation reads _state.value and writes a full copy, so updates from launched
     * coroutines and UI callbacks replace the whole snapshot.
     */
    private val _state = MutableStateFlow(AddJobUiState())
    val state: StateFlow<AddJobUiState> = _state.asStateFlow()
    /**
     * Set before the coroutine starts and never cleared, so repeat calls are ignored even if they
     * pass a different service type.
     */
    private var initialized = false

    /** Display label for a service type, falling back to its wire value. */
    fun labelFor(key: ServiceTypeKey): String = serviceTypeHolder.nameFor(key) ?: key.wireValue
    /** Label for the currently selected service type (empty until initialized). */
    fun serviceTypeLabel(): String = _state.value.serviceTypeKey?.let(::labelFor).orEmpty()

    /** Loads permitted wash types/customers for the selected service. */
    fun initialize(initialServiceTypeKey: ServiceTypeKey) {
        if (initialized) return
        initialized = true
        // Set synchronously so serviceTypeLabel and canCreateSelectedType answer before the async
        // settings load finishes.
        _state.value = _state.value.copy(serviceTypeKey = initialServiceTypeKey)
        viewModelScope.launch {
            // first() takes the currently stored value once rather than observing changes; a null
            // site id makes loadForm return early, leaving isLoadingForm at its true default with
            // no error shown.
            val siteId = deviceConfigDataStore.siteId.first()
            _state.value = _state.value.copy(
                siteId = siteId,
                restrictPastDueDate = deviceConfigDataStore.dueDateRestrictPast.first(),
            )
            // Must follow the siteId write above, because loadForm reads siteId from state and
            // returns without doing anything when it is null.
            loadForm()
        }
    }

    /** Generate the default due date from current service settings, unless the user set one. */
    private suspend fun applyGeneratedDueDate() {
        // Keeps a user-chosen date across reloads and type switches; only onDueDateChanged sets
        // this flag and nothing resets it.
        if (_state.value.dueDateUserEdited) return
        val currentServiceTypeKey = _state.value.serviceTypeKey ?: return
        // Offset and time are read per service type, so switching type can move the generated
        // date.
        val offsetDays = deviceConfigDataStore.dueDateOffsetDaysFor(currentServiceTypeKey).first()
        val time = deviceConfigDataStore.dueDateTimeFor(currentServiceTypeKey).first()
        // Uses the allowWeekends already in state, which is why loadForm and reloadWashTypes write
        // the backend policy before calling this.
        val generated = WashJobDueDate.defaultFor(
            offsetDays,
            time,
            _state.value.allowWeekends,
            _state.value.restrictPastDueDate,
        )
        // Both messages are cleared because a freshly generated date replaces whatever the picker
        // last reported.
        _state.value = _state.value.copy(
            dueDate = generated,
            dueDateError = null,
            dueDateNotice = null,
        )
    }

    /** Marks any selected or changed date as user-edited and clears the past-date message. */
    fun onDueDateChanged(value: LocalDateTime) {
        // dueDateNotice is left untouched; only onDueDateMessage changes it.
        _state.value = _state.value.copy(
            dueDate = value,
            dueDateUserEdited = true,
            dueDateError = null,
        )
    }

    /** Routes a due-date message to the past-date slot or the general due-date slot. */
    fun onDueDateMessage(message: String?) {
        // A case-insensitive substring test: a message containing "Past" goes to dueDateError and
        // clears the notice, any other message becomes the notice, and null clears both slots.
        _state.value = if (message?.contains("past", ignoreCase = true) == true) {
            _state.value.copy(dueDateError = message, dueDateNotice = null)
        } else {
            _state.value.copy(dueDateError = null, dueDateNotice = message)
        }
    }

    /**
     * Switch the draft job's type (controls the Wash Type list & default).
     *
     * Only valid while no job has been created yet; if a job was already created the
     * change is ignored.
     */
    fun selectServiceType(newServiceTypeKey: ServiceTypeKey) {
        // Re-selecting the current type does nothing, so the wash-type list and PO number are not
        // wiped.
        if (_state.value.serviceTypeKey == newServiceTypeKey) return
        // While createdVehicleId is held for Retry Start, the service type stays fixed.
        if (_state.value.createdVehicleId != null) return
        _state.value = _state.value.copy(
            serviceTypeKey = newServiceTypeKey,
            // Drop the stale wash-type list + selection; reloadWashTypes() repopulates it.
            washTypes = emptyList(),
            selectedWashTypeId = null,
            poNumber = "",
        )
        // Only wash types are refetched; customers and the customer selection are kept.
        reloadWashTypes()
    }

    /**
     * Whether the active user may create the selected service type. Detail is admin-tier
     * only; other types are open to admin-tier and Service Washer.
     */
    fun canCreateSelectedType(): Boolean {
        // A missing user gives an empty role list, so the "Service Washer" check below fails.
        val roles = selectedUserHolder.selectedUser.value?.roles.orEmpty()
        val adminTier = roles.isAdminTier()
        return if (_state.value.serviceTypeKey == ServiceTypeKey.DETAIL) {
            adminTier
        } else {
            // The role name must equal a list entry exactly.
            adminTier || "Service Washer" in roles
        }
    }

    /**
     * Fetches customers and service-scoped dropdowns for the current site, user and type, then
     * regenerates the due date; it can be called again after a loadError.
     */
    fun loadForm() {
        // No error is set on this branch, so the form stays in its loading state until a site id
        // exists.
        val siteId = _state.value.siteId ?: return
        val actingUser = selectedUserHolder.selectedUser.value ?: run {
            _state.value = _state.value.copy(isLoadingForm = false, loadError = "Select a clocked-in user on Home first.")
            return
        }
        // A null from idFor means service types are not known yet; this is surfaced as a load
        // error instead of sending a request.
        val serviceTypeId = _state.value.serviceTypeKey?.let(serviceTypeHolder::idFor) ?: run {
            _state.value = _state.value.copy(isLoadingForm = false, loadError = "Service configuration is not ready yet.")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingForm = true, loadError = null)
            // The two requests run one after the other in this coroutine, and either can fail
            // while the other succeeds.
            val customersResult = vehicleRepository.customers(siteId)
            val dropdowns = vehicleRepository.jobFormDropdowns(siteId, actingUser.id, serviceTypeId)
            // A failed customers call leaves an empty list rather than aborting, so wash types can
            // still be shown.
            val customers = (customersResult as? ApiResult.Success)?.data.orEmpty()
            val dropdownData = (dropdowns as? ApiResult.Success)?.data
            val washTypes = dropdownData?.data?.washTypes.orEmpty()
            // If both calls fail, the customers error is shown because it is checked first.
            val errorMessage = (customersResult as? ApiResult.Error)?.message
                ?: (dropdowns as? ApiResult.Error)?.message
            // Pre-select the default wash type for the active service type; null leaves it to the picker.
            val defaultTypeId = defaultWashTypeId(_state.value.serviceTypeKey, washTypes)
            // A customer is auto-selected only when exactly one is returned; any earlier customer
            // and wash-type selections are overwritten on every load.
            _state.value = _state.value.copy(
                customers = customers,
                selectedCustomerId = customers.singleOrNull()?.id,
                washTypes = washTypes,
                selectedWashTypeId = defaultTypeId,
                // The backend's site policy decides weekend selectability; otherwise keep the current value.
                allowWeekends = dropdownData?.dueDatePolicy?.allowWeekends ?: _state.value.allowWeekends,
                isLoadingForm = false,
                loadError = errorMessage,
            )
            // Generate the default due date now that the settings are known.
            applyGeneratedDueDate()
        }
    }

    /** Re-fetch only the service-type-scoped portion (wash types) after a type change. */
    private fun reloadWashTypes() {
        // Unlike loadForm, a missing site or user returns here without setting any error.
        val siteId = _state.value.siteId ?: return
        val actingUser = selectedUserHolder.selectedUser.value ?: return
        val serviceTypeId = _state.value.serviceTypeKey?.let(serviceTypeHolder::idFor) ?: run {
            _state.value = _state.value.copy(isLoadingForm = false, loadError = "Service configuration is not ready yet.")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingForm = true, loadError = null)
            // Only jobFormDropdowns is called, so customers are not refetched; on Error the
            // current wash types stay empty after selectServiceType cleared them.
            when (val dropdowns = vehicleRepository.jobFormDropdowns(siteId, actingUser.id, serviceTypeId)) {
                is ApiResult.Success -> {
                    // Same nested shape as in loadForm: an absent inner data gives an empty list.
                    val washTypes = dropdowns.data.data?.washTypes.orEmpty()
                    val defaultTypeId = defaultWashTypeId(_state.value.serviceTypeKey, washTypes)
                    _state.value = _state.value.copy(
                        washTypes = washTypes,
                        selectedWashTypeId = defaultTypeId,
                        // A type switch can change the site policy.
                        allowWeekends = dropdowns.data.dueDatePolicy?.allowWeekends ?: _state.value.allowWeekends,
                        isLoadingForm = false,
                    )
                    // A type switch changes the offset+time -> re-derive the default.
                    applyGeneratedDueDate()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isLoadingForm = false, loadError = dropdowns.message)
            }
        }
    }

    /**
     * Any id is accepted; selectedCustomerName resolves to null if it is not in the loaded list.
     */
    fun selectCustomer(customerId: Int) {
        _state.value = _state.value.copy(selectedCustomerId = customerId)
    }

    fun selectWashType(washTypeId: Int) {
        _state.value = _state.value.copy(selectedWashTypeId = washTypeId)
    }

    /**
     * Locale.ROOT keeps the result independent of device language; "abc123" becomes "ABC123".
     */
    fun onLicensePlateChanged(value: String) {
        _state.value = _state.value.copy(licensePlate = value.uppercase(Locale.ROOT))
    }

    fun onStockNumberChanged(value: String) {
        _state.value = _state.value.copy(stockNumber = value.uppercase(Locale.ROOT))
    }

    /**
     * Stored as typed; submit sends it only when includePoField is true, that is for DETAIL.
     */
    fun onPoNumberChanged(value: String) {
        _state.value = _state.value.copy(poNumber = value)
    }

    fun onNotesChanged(value: String) {
        // Edits past 500 characters are dropped whole, so a paste reaching 501 leaves the previous
        // text unchanged.
        if (value.length <= 500) {
            _state.value = _state.value.copy(notes = value)
        }
    }

    fun onPhotosChanged(photos: List<CapturedPhoto>) {
        _state.value = _state.value.copy(photos = photos)
    }

    fun onAddJobTapped() = submit(SubmissionIntent.ADD_ONLY)

    fun onAddAndStartJobTapped() = submit(SubmissionIntent.ADD_AND_START)

    /**
     * A missing site, customer or wash type aborts with no error shown.
     */
    private fun submit(intent: SubmissionIntent) {
        // All request fields come from this snapshot, so edits made while the request runs are not
        // sent.
        val currentState = _state.value
        val siteId = currentState.siteId ?: return
        val customerId = currentState.selectedCustomerId ?: return
        val washTypeId = currentState.selectedWashTypeId ?: return
        val actingUser = selectedUserHolder.selectedUser.value ?: run {
            _state.value = _state.value.copy(
                fieldErrors = mapOf("_general" to listOf("Select a clocked-in Staff member on Home first.")),
            )
            return
        }
        val serviceTypeId = currentState.serviceTypeKey?.let(serviceTypeHolder::idFor) ?: run {
            _state.value = _state.value.copy(
                fieldErrors = mapOf("_general" to listOf("Service configuration is not ready yet. Please retry.")),
            )
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, fieldErrors = emptyMap())
            // SERVICE sends stockNumber in the licensePlate slot; with stock number blank and
            // plate "ABC1", a SERVICE job sends null there.
            val identifier = if (currentState.serviceTypeKey == ServiceTypeKey.SERVICE) {
                currentState.stockNumber.ifBlank { null }
            } else {
                currentState.licensePlate.ifBlank { null }
            }
            // stockNumber is also sent as typed, even when blank, alongside the chosen identifier.
            val result = vehicleRepository.createJob(
                siteId = siteId,
                actingUserId = actingUser.id,
                customerId = customerId,
                stockNumber = currentState.stockNumber,
                washTypeId = washTypeId,
                serviceTypeId = serviceTypeId,
                // Service jobs use the stock number; other types use the licence plate.
                licensePlate = identifier,
                purchaseOrderNumber = if (currentState.includePoField) currentState.poNumber.ifBlank { null } else null,
                notes = currentState.notes.ifBlank { null },
                // Weekend-normalized before it is sent.
                dueDate = currentState.dueDate
                    ?.let { WashJobDueDate.normalizeWeekend(it, currentState.allowWeekends) }
                    ?.let(WashJobDueDate::toWireValue),
                photoUris = currentState.photos.map(CapturedPhoto::uri),
            )
            // Validation errors are kept per field as returned; any other failure becomes one
            // "_general" message. Both stop before any start attempt.
            when (result) {
                is CreateJobResult.ValidationError -> {
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        fieldErrors = result.fieldErrors,
                    )
                    return@launch
                }
                is CreateJobResult.Error -> {
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        fieldErrors = mapOf("_general" to listOf(result.message)),
                    )
                    return@launch
                }
                is CreateJobResult.Success -> Unit
            }

            // Both failure branches above return, so only Success reaches this cast.
            val created = result as CreateJobResult.Success
            // For ADD_ONLY startResult stays null, so neither start-error branch below can match.
            val startResult = if (intent == SubmissionIntent.ADD_AND_START) {
                vehicleRepository.updateStatus(
                    siteId = siteId,
                    vehicleId = created.vehicle.id,
                    status = "in_progress",
                    actingUserId = actingUser.id,
                )
            } else {
                null
            }

            when {
                // Branch order matters: this start-failure case must precede the next branch,
                // which checks only the intent and not startResult.
                currentState.serviceTypeKey == ServiceTypeKey.SERVICE && startResult is JobActionResult.Error -> {
                    // A Service Wash that failed to start keeps the created id so it can be retried.
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        fieldErrors = mapOf(
                            "_general" to listOf(
                                "Job created as ${actingUser.name}, but it could not be started: " +
                                    "${startResult.message}. Tap Retry Start to try again.",
                            ),
                        ),
                        createdVehicleId = created.vehicle.id,
                    )
                }
                // Reached only after a successful start: the acting user is cleared and Home
                // navigation is requested, with no success message.
                currentState.serviceTypeKey == ServiceTypeKey.SERVICE && intent == SubmissionIntent.ADD_AND_START -> {
                    selectedUserHolder.clear()
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        createdVehicleId = null,
                        autoNavigateHome = true,
                    )
                }
                // SERVICE with ADD_ONLY shows a message and keeps the user selected until
                // closeAndGoHome.
                currentState.serviceTypeKey == ServiceTypeKey.SERVICE -> {
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        successMessage = "You've successfully created this wash job as ${actingUser.name}.",
                    )
                }
                // Other types are never auto-resolved to Home; a start failure is shown as the result message.
                startResult is JobActionResult.Error -> {
                    // Non-SERVICE start failures are reported through successMessage, and no
                    // createdVehicleId is kept, so there is no Retry Start for them.
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        successMessage = "Job created as ${actingUser.name}, but it could not be started: " +
                            startResult.message,
                    )
                }
                else -> {
                    // A DETAIL job added and started successfully reads "You've successfully
                    // created and started this wash job as …".
                    val verb = if (intent == SubmissionIntent.ADD_AND_START) "created and started" else "created"
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        successMessage = "You've successfully $verb this wash job as ${actingUser.name}.",
                    )
                }
            }
        }
    }

    /**
     * Retries only the start step for the id kept after a SERVICE start failure; with no
     * createdVehicleId it does nothing.
     */
    fun onRetryStartTapped() {
        val currentState = _state.value
        val siteId = currentState.siteId ?: return
        val vehicleId = currentState.createdVehicleId ?: return
        // The currently selected user is used, which may differ from the one who created the job.
        val actingUser = selectedUserHolder.selectedUser.value ?: run {
            _state.value = _state.value.copy(
                fieldErrors = mapOf("_general" to listOf("Select a clocked-in Staff member on Home first.")),
            )
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, fieldErrors = emptyMap())
            // On failure createdVehicleId stays set, so Retry Start can be tapped again.
            when (
                val start = vehicleRepository.updateStatus(
                    siteId = siteId,
                    vehicleId = vehicleId,
                    status = "in_progress",
                    actingUserId = actingUser.id,
                )
            ) {
                is JobActionResult.Success -> {
                    // Mirrors the SERVICE add-and-start path: clear the user, drop the retained
                    // id, request navigation.
                    selectedUserHolder.clear()
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        createdVehicleId = null,
                        autoNavigateHome = true,
                    )
                }
                is JobActionResult.Error -> _state.value = _state.value.copy(
                    isSubmitting = false,
                    fieldErrors = mapOf(
                        "_general" to listOf(
                            "Job created as ${actingUser.name}, but it could not be started: " +
                                "${start.message}. Tap Retry Start to try again.",
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Resets the one-shot flag so a later state emission does not request navigation again.
     */
    fun consumeAutoNavigateHome() {
        _state.value = _state.value.copy(autoNavigateHome = false)
    }

    fun dismissSuccess() {
        _state.value = _state.value.copy(successMessage = null)
    }

    /**
     * Clears the acting user as well as the message; the navigation itself is not done here.
     */
    fun closeAndGoHome() {
        selectedUserHolder.clear()
        _state.value = _state.value.copy(successMessage = null)
    }
}
