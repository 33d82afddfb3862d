/*
 * Backs a screen that shows one wash job and lets the selected user change it: edit the due date
 * and notes, add or delete photos, and cancel or restore the job. All UI data lives in one
 * immutable state object that each handler replaces with a modified copy. initialize must run
 * first, because it reads the site id and the past-due flag from device config and then calls
 * loadJob. Each repository write needs that site id and a selected user, and marks
 * isSubmittingAction while it runs. It then either takes the returned vehicle into state or calls
 * loadJob again. Cancelling takes two steps: a tap stages a confirmation, and confirmCancelAction
 * acts on it.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.ApiResult
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.repository.CancelJobResult
import au.com.renlabex.miwash.data.repository.JobActionResult
import au.com.renlabex.miwash.data.repository.VehicleRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.ui.components.CancelMode
import au.com.renlabex.miwash.ui.components.PendingCancelConfirmation
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class JobDetailsViewModel @Inject constructor(
    private val vehicleRepository: VehicleRepository,
    private val deviceConfigDataStore: DeviceConfigDataStore,
    private val selectedUserHolder: SelectedUserHolder,
    private val environmentHolder: EnvironmentHolder,
    private val serviceTypeHolder: ServiceTypeHolder,
) : ViewModel() {

    /**
     * The single source of screen state; every update copies the current value, so fields a
     * handler does not name keep their values.
     */
    private val _state = MutableStateFlow(JobDetailsUiState())
    val state: StateFlow<JobDetailsUiState> = _state.asStateFlow()

    /**
     * Set once by initialize. Every request that uses it first needs a siteId, and siteId is only
     * set inside initialize's coroutine after this field is assigned, so no request goes out with
     * the starting 0.
     */
    private var vehicleId: Int = 0
    /**
     * Makes initialize run only once per ViewModel, so later calls, even with a different id, are
     * ignored.
     */
    private var initialized: Boolean = false

    /**
     * Read from the holder on each access rather than cached, so it follows whatever storage base
     * URL the holder currently has.
     */
    val imageBaseUrl: String
        get() = environmentHolder.currentStorageBaseUrl

    /**
     * Compares the mapped service-type key with DETAIL; onCancelJobTapped makes the same test when
     * it decides on a hard delete.
     */
    fun isDetailWash(job: VehicleDto): Boolean {
        return serviceTypeHolder.keyForId(job.serviceTypeId) == ServiceTypeKey.DETAIL
    }

    fun initialize(vehicleId: Int) {
        if (initialized) {
            return
        }

        // The flag is set before the coroutine starts, so a second call made while the config is
        // still loading also returns early.
        initialized = true
        this.vehicleId = vehicleId

        viewModelScope.launch {
            // first() takes one snapshot of each DataStore value; a later change to the site or
            // the past-due setting does not reach this screen.
            val siteId = deviceConfigDataStore.siteId.first()
            _state.value = _state.value.copy(
                siteId = siteId,
                restrictPastDueDate = deviceConfigDataStore.dueDateRestrictPast.first(),
            )
            // Must come after siteId is stored, because loadJob does nothing while siteId is null.
            loadJob()
        }
    }

    fun loadJob() {
        // Before initialize has stored a site id this is a no-op, and isLoading is left unchanged.
        val siteId = _state.value.siteId ?: return

        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            when (val result = vehicleRepository.getJob(siteId, vehicleId)) {
                is ApiResult.Success -> {
                    // The notes draft is reset to the server's notes, so a reload throws away
                    // unsaved note edits. allowWeekends keeps its previous value when the response
                    // carries no due-date policy.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        job = result.data.data,
                        notesDraft = result.data.data.notes.orEmpty(),
                        allowWeekends = result.data.dueDatePolicy?.allowWeekends
                            ?: _state.value.allowWeekends,
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = result.message,
                    )
                }
            }
        }
    }

    fun onDueDateChanged(value: LocalDateTime) {
        val siteId = _state.value.siteId ?: return
        val selectedUser = selectedUserHolder.selectedUser.value ?: return

        viewModelScope.launch {
            // Also clears any dueDateError that onDueDateMessage set earlier.
            _state.value = _state.value.copy(
                isSubmittingAction = true,
                actionErrorMessage = null,
                dueDateError = null,
            )
            // The pick is normalized using the weekend flag from the last load and then converted
            // to its wire form, so what is sent is the normalized value and not always the raw
            // pick.
            val normalized = WashJobDueDate.normalizeWeekend(value, _state.value.allowWeekends)
            when (val result = vehicleRepository.updateJobDueDate(
                siteId = siteId,
                vehicleId = vehicleId,
                actingUserId = selectedUser.id,
                dueDate = WashJobDueDate.toWireValue(normalized),
            )) {
                is JobActionResult.Success -> {
                    // The returned vehicle replaces the job directly, so no reload is needed after
                    // a due-date change.
                    _state.value = _state.value.copy(
                        isSubmittingAction = false,
                        job = result.vehicle,
                        successMessage = "You've successfully updated this job's Due Date as ${selectedUser.name}.",
                    )
                }
                is JobActionResult.Error -> {
                    _state.value = _state.value.copy(isSubmittingAction = false, actionErrorMessage = result.message)
                }
            }
        }
    }

    fun onDueDateMessage(message: String?) {
        // Any message containing "past", in any case, becomes an error and clears the notice; for
        // example "Date is in the Past" goes to dueDateError. Any other text goes to
        // dueDateNotice, and null clears both fields.
        _state.value = if (message?.contains("past", ignoreCase = true) == true) {
            _state.value.copy(dueDateError = message, dueDateNotice = null)
        } else {
            _state.value.copy(dueDateNotice = message, dueDateError = null)
        }
    }

    fun onNotesChanged(notes: String) {
        // An edit that would go over 500 characters is dropped whole, not cut short; a paste that
        // makes 501 characters keeps the previous draft.
        if (notes.length <= 500) {
            _state.value = _state.value.copy(notesDraft = notes)
        }
    }

    fun onSaveNotesTapped() {
        performAction(JobDetailsPendingAction.SaveNotes)
    }

    fun onDeletePhotoTapped(imageId: Int) {
        performAction(JobDetailsPendingAction.DeletePhoto(imageId))
    }

    fun onCancelJobTapped() {
        // Does nothing when no job is loaded or the job reports it cannot be cancelled.
        val currentJob = _state.value.job ?: return
        if (!currentJob.canCancel) return

        // Only a Detail job that already has a purchase order is kept on cancel.
        val isHardDelete = !(serviceTypeHolder.keyForId(currentJob.serviceTypeId) == ServiceTypeKey.DETAIL &&
            currentJob.purchaseOrderId != null)
        // Only stages the confirmation dialog; nothing is sent until confirmCancelAction runs.
        _state.value = _state.value.copy(
            pendingCancelConfirmation = PendingCancelConfirmation(
                currentJob,
                CancelMode.CANCEL,
                isHardDelete,
            ),
        )
    }

    fun onUncancelJobTapped() {
        val currentJob = _state.value.job ?: return
        if (!currentJob.canUncancel) return

        // A restore is never marked as a hard delete.
        _state.value = _state.value.copy(
            pendingCancelConfirmation = PendingCancelConfirmation(
                currentJob,
                CancelMode.UNCANCEL,
                false,
            ),
        )
    }

    fun dismissCancelConfirmation() {
        _state.value = _state.value.copy(pendingCancelConfirmation = null)
    }

    fun confirmCancelAction() {
        val pending = _state.value.pendingCancelConfirmation ?: return
        val siteId = _state.value.siteId ?: return
        val selectedUser = selectedUserHolder.selectedUser.value ?: return

        // The pending confirmation is cleared before the request starts, so the dialog closes and
        // a repeated confirm returns early at the null check above.
        _state.value = _state.value.copy(
            isSubmittingAction = true,
            actionErrorMessage = null,
            pendingCancelConfirmation = null,
        )

        viewModelScope.launch {
            // Both repository calls return CancelJobResult, so one when block handles the results
            // of a cancel and a restore.
            val result = when (pending.mode) {
                // Uses the id of the job captured in the confirmation, not the vehicleId field.
                CancelMode.CANCEL -> vehicleRepository.cancelJob(
                    siteId = siteId,
                    vehicleId = pending.job.id,
                    actingUserId = selectedUser.id,
                )
                CancelMode.UNCANCEL -> vehicleRepository.uncancelJob(
                    siteId = siteId,
                    vehicleId = pending.job.id,
                    actingUserId = selectedUser.id,
                )
            }
            when (result) {
                is CancelJobResult.Deleted -> {
                    // The job no longer exists, so go back instead of reloading it.
                    _state.value = _state.value.copy(
                        isSubmittingAction = false,
                        successMessage = "This job was cancelled and permanently deleted.",
                        deletedAndShouldGoBack = true,
                    )
                }
                is CancelJobResult.Cancelled -> {
                    _state.value = _state.value.copy(
                        isSubmittingAction = false,
                        successMessage = "This job was cancelled.",
                    )
                    // The cancelled job still exists, so it is fetched again to show its new
                    // status.
                    loadJob()
                }
                is CancelJobResult.Restored -> {
                    _state.value = _state.value.copy(
                        isSubmittingAction = false,
                        successMessage = "This job was restored to Waiting.",
                    )
                    loadJob()
                }
                is CancelJobResult.Error -> {
                    _state.value = _state.value.copy(
                        isSubmittingAction = false,
                        actionErrorMessage = result.message,
                    )
                }
            }
        }
    }

    /**
     * Uploads a photo to the current job. Returns true when the upload succeeded.
     */
    suspend fun uploadPhoto(uri: Uri): Boolean {
        // Runs in the caller's coroutine rather than viewModelScope, so the caller can wait for
        // the Boolean result.
        val siteId = _state.value.siteId ?: return false
        val selectedUser = selectedUserHolder.selectedUser.value ?: return false

        _state.value = _state.value.copy(
            isSubmittingAction = true,
            actionErrorMessage = null,
        )

        return when (val result = vehicleRepository.uploadPhotoToExistingJob(
            siteId = siteId,
            vehicleId = vehicleId,
            actingUserId = selectedUser.id,
            uri = uri,
        )) {
            is ApiResult.Success -> {
                _state.value = _state.value.copy(
                    isSubmittingAction = false,
                    successMessage = "You've successfully added a photo to this job as ${selectedUser.name}.",
                )

                // loadJob starts its own coroutine, so true is returned before the refreshed job
                // arrives.
                loadJob()
                true
            }
            is ApiResult.Error -> {
                _state.value = _state.value.copy(
                    isSubmittingAction = false,
                    actionErrorMessage = result.message,
                )

                false
            }
        }
    }

    /**
     * Does nothing without a site id or selected user, so the tap gives no error message and
     * isSubmittingAction stays false.
     */
    private fun performAction(action: JobDetailsPendingAction) {
        val siteId = _state.value.siteId ?: return
        val selectedUser = selectedUserHolder.selectedUser.value ?: return

        viewModelScope.launch {
            // The action is a sealed choice, so one launch and one site-id and user check serve
            // both the notes save and the photo delete.
            _state.value = _state.value.copy(isSubmittingAction = true, actionErrorMessage = null)

            when (action) {
                is JobDetailsPendingAction.SaveNotes -> {
                    // Sends the draft as it stands when the coroutine runs, not as it was when the
                    // button was tapped.
                    when (
                        val result = vehicleRepository.updateJobNotes(
                            siteId = siteId,
                            vehicleId = vehicleId,
                            actingUserId = selectedUser.id,
                            notes = _state.value.notesDraft,
                        )
                    ) {
                        is JobActionResult.Success -> {
                            // The draft is replaced with the notes the server stored, so the field
                            // shows the saved value.
                            _state.value = _state.value.copy(
                                isSubmittingAction = false,
                                job = result.vehicle,
                                notesDraft = result.vehicle.notes.orEmpty(),
                                successMessage = "You've successfully updated this job's notes as ${selectedUser.name}.",
                            )
                        }
                        is JobActionResult.Error -> {
                            _state.value = _state.value.copy(isSubmittingAction = false, actionErrorMessage = result.message)
                        }
                    }
                }
                is JobDetailsPendingAction.DeletePhoto -> {
                    when (
                        val result = vehicleRepository.deleteVehiclePhoto(
                            siteId = siteId,
                            vehicleId = vehicleId,
                            actingUserId = selectedUser.id,
                            imageId = action.imageId,
                        )
                    ) {
                        is ApiResult.Success -> {
                            _state.value = _state.value.copy(
                                isSubmittingAction = false,
                                successMessage = "You've successfully deleted a photo from this job as ${selectedUser.name}.",
                            )

                            // A photo delete returns no vehicle, so the job is fetched again to
                            // refresh its photo list.
                            loadJob()
                        }
                        is ApiResult.Error -> {
                            _state.value = _state.value.copy(isSubmittingAction = false, actionErrorMessage = result.message)
                        }
                    }
                }
            }
        }
    }

    fun dismissSuccess() {
        _state.value = _state.value.copy(successMessage = null)
    }

    fun closeAndGoHome() {
        // After the user is cleared, actions that need a selected user do nothing until another
        // user is chosen.
        selectedUserHolder.clear()
        _state.value = _state.value.copy(successMessage = null)
    }

    // Empty when no user is selected.
    fun currentSelectedUserRoles(): List<String> =
        selectedUserHolder.selectedUser.value?.roles.orEmpty()

    /**
     * False both when no user is selected and when the user's flag is not true.
     */
    fun currentSelectedUserCanCancelWashJobs(): Boolean =
        selectedUserHolder.selectedUser.value?.canCancelWashJobs == true
}
