/*
 * Drives a queue screen through one `WashQueueUiState` flow that every method replaces with a
 * modified copy. `initialize` records the service type, then starts three coroutines that read the
 * stored site id, timing thresholds and Cancel preference. Once the site id arrives, `refresh`
 * loads the site's jobs, keeps only those of this service type, and orders them by due date.
 * Start, join, complete, cancel and revert each mark a submission, call the repository, then
 * either post a success message and reload or record an error. `refresh` and every action return
 * early until `initialize` has supplied a site id.
 */
package au.com.renlabex.miwash.ui.screens.washqueue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.duedate.sortedByDueDate
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.ApiResult
import au.com.renlabex.miwash.data.repository.JobActionResult
import au.com.renlabex.miwash.data.repository.VehicleRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import au.com.renlabex.miwash.data.session.isAdminTier
import au.com.renlabex.miwash.ui.components.CancelMode
import au.com.renlabex.miwash.ui.components.PendingCancelConfirmation
import au.com.renlabex.miwash.ui.components.TimingThresholds
import au.com.renlabex.miwash.data.repository.CancelJobResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Backs the Wash Queue screen. Loads jobs for `serviceTypeKey`,
 * tracks the active filter and selection, surfaces refreshed state
 * after each action, and runs the job-lifecycle actions.
 */
@HiltViewModel
class WashQueueViewModel @Inject constructor(
    private val vehicleRepository: VehicleRepository,
    private val deviceConfigDataStore: DeviceConfigDataStore,
    private val selectedUserHolder: SelectedUserHolder,
    private val serviceTypeHolder: ServiceTypeHolder,
) : ViewModel() {

    /**
     * Each update copies the current value and changes only the named fields, so fields written by
     * earlier coroutines keep their values.
     */
    private val _state = MutableStateFlow(WashQueueUiState())
    val state: StateFlow<WashQueueUiState> = _state.asStateFlow()

    /**
     * Set on the first `initialize` call and never reset, so the view is bound to the first key
     * for the ViewModel's life.
     */
    private var initialized = false

    /** Idempotent entry — sets up the view for `serviceTypeKey` on first call. */
    fun initialize(serviceTypeKey: ServiceTypeKey) {
        // A later call with a different key returns here, and the view keeps the first key and
        // title.
        if (initialized) return
        initialized = true
        _state.value = _state.value.copy(
            serviceTypeKey = serviceTypeKey,
            title = serviceTypeHolder.nameFor(serviceTypeKey) ?: serviceTypeKey.wireValue,
        )
        // Must run after `serviceTypeKey` is stored, because it branches on that key and gives
        // false for null. It reads the selected user once, at this point.
        recomputeCanAddJob()
        viewModelScope.launch {
            // refresh() returns early while siteId is null, so the first load has to wait until
            // the stored siteId has been read here. It is read before the state is copied, so the
            // thresholds and Cancel setting loaded alongside are not overwritten.
            val siteId = deviceConfigDataStore.siteId.first()
            _state.value = _state.value.copy(siteId = siteId)
            refresh()
        }
        // Load per-ServiceType timing thresholds. Detail (Car Detail) and
        // Service Wash have independent DataStore-backed minute/second
        // values — each ServiceType's timer styling is governed by its own
        // near/over thresholds.
        viewModelScope.launch {
            // Each `first()` suspends until its DataStore flow emits, so the four values are read
            // one after another before the state is touched.
            val thresholds =
                if (serviceTypeKey == ServiceTypeKey.DETAIL) {
                    // Only the DETAIL key uses the car-detail values; SERVICE, and any other key,
                    // uses the service-wash values.
                    TimingThresholds.of(
                        deviceConfigDataStore.carDetailNearMinutes.first(),
                        deviceConfigDataStore.carDetailNearSeconds.first(),
                        deviceConfigDataStore.carDetailOverMinutes.first(),
                        deviceConfigDataStore.carDetailOverSeconds.first(),
                    )
                } else {
                    TimingThresholds.of(
                        deviceConfigDataStore.serviceWashNearMinutes.first(),
                        deviceConfigDataStore.serviceWashNearSeconds.first(),
                        deviceConfigDataStore.serviceWashOverMinutes.first(),
                        deviceConfigDataStore.serviceWashOverSeconds.first(),
                    )
                }
            // Only `timingThresholds` changes, so the site id and jobs set by the other coroutine
            // are kept.
            _state.value = _state.value.copy(timingThresholds = thresholds)
        }
        // Mirror the per-device "show Cancel in Queue" preference.
        viewModelScope.launch {
            val enabled = deviceConfigDataStore.showCancelInQueue.first()
            // Read once; a later change to the preference is not reflected until a new ViewModel
            // is created.
            _state.value = _state.value.copy(showCancelInQueue = enabled)
        }
    }

    fun setFilter(filter: QueueFilter) {
        // Changing the filter also clears `selectedJobId`, so no job stays selected across
        // filters.
        _state.value = _state.value.copy(filter = filter, selectedJobId = null)
    }

    /**
     * Tapping the selected job again deselects it. For example, with job 7 selected, tapping 7
     * gives null and tapping 9 gives 9. Either way, any previous action error is cleared.
     */
    fun selectJob(jobId: Int) {
        _state.value =
            _state.value.copy(
                selectedJobId = if (_state.value.selectedJobId == jobId) null else jobId,
                actionErrorMessage = null,
            )
    }

    /**
     * Reload the queue from the server, restricted to this ServiceType
     * view. The listJobs response is filtered client-side so a Detail
     * queue never shows Service jobs and vice-versa.
     */
    fun refresh() {
        // Without a site id nothing loads and `isLoading` is not touched.
        val siteId = _state.value.siteId ?: return
        viewModelScope.launch {
            // Clears an old load error before the request, so a failed retry shows only the newest
            // message.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            when (val result = vehicleRepository.listJobs(siteId)) {
                is ApiResult.Success -> {
                    val serviceTypeJobs =
                        result.data
                            .filter {
                                // Each job's `serviceTypeId` is mapped back to a key. A job whose
                                // id maps to any key other than this view's key is dropped.
                                serviceTypeHolder.keyForId(it.serviceTypeId) ==
                                    _state.value.serviceTypeKey
                            }
                            .sortedByDueDate({ it.dueDate }, { it.id })
                    // Replaces the whole list but keeps `selectedJobId`, so a selection survives a
                    // reload.
                    _state.value =
                        _state.value.copy(isLoading = false, jobs = serviceTypeJobs)
                }
                is ApiResult.Error -> _state.value =
                    _state.value.copy(isLoading = false, errorMessage = result.message)
            }
        }
    }

    // ── Action entry points (called from action buttons) ─────────────

    /** Start or join the selected job; does nothing when the job can be neither started nor joined. */
    fun onStartTapped() {
        // With no job selected, the tap does nothing.
        val job = _state.value.selectedJob ?: return
        // canStart is not checked again when the action runs, and performAction joins when the job
        // cannot start.
        if (!job.canStart && !job.canJoin) return
        performAction(PendingJobAction.StartOrJoin(job))
    }

    fun onCompleteTapped() {
        // Unlike the start path, no capability flag on the job is checked before completing.
        val job = _state.value.selectedJob ?: return
        performAction(PendingJobAction.Complete(job))
    }

    /**
     * Open the Cancel confirmation modal. The Hard-delete checkbox
     * defaults off for a Detail job with a purchase order, and on
     * otherwise.
     */
    fun onCancelTapped() {
        val job = _state.value.selectedJob ?: return
        if (!job.canCancel) return
        // For example, a DETAIL job with purchase order 12 defaults to false, while a SERVICE job
        // with a purchase order, or a DETAIL job without one, defaults to true.
        val defaultHardDelete =
            when {
                _state.value.serviceTypeKey == ServiceTypeKey.DETAIL &&
                    job.purchaseOrderId != null -> false
                else -> true
            }
        // Only opens the modal; nothing is sent to the server until `confirmCancelAction` runs.
        _state.value =
            _state.value.copy(
                pendingCancelConfirmation =
                    PendingCancelConfirmation(
                        job = job,
                        mode = CancelMode.CANCEL,
                        isHardDelete = defaultHardDelete,
                    ),
            )
    }

    /** Open the Revert confirmation modal for a job that can be uncancelled. */
    fun onUncancelTapped() {
        val job = _state.value.selectedJob ?: return
        if (!job.canUncancel) return
        // A revert always opens with `isHardDelete` false.
        _state.value =
            _state.value.copy(
                pendingCancelConfirmation =
                    PendingCancelConfirmation(
                        job = job,
                        mode = CancelMode.UNCANCEL,
                        isHardDelete = false,
                    ),
            )
    }

    fun dismissCancelConfirmation() {
        _state.value = _state.value.copy(pendingCancelConfirmation = null)
    }

    fun confirmCancelAction() {
        // All three guards return silently. If the user is missing, the pending confirmation is
        // not cleared and the modal stays open.
        val pending = _state.value.pendingCancelConfirmation ?: return
        val siteId = _state.value.siteId ?: return
        val actingUser = selectedUserHolder.selectedUser.value ?: return

        // Set before the coroutine starts, so the modal closes and the submitting flag shows in
        // the same state update.
        _state.value =
            _state.value.copy(
                isSubmittingAction = true,
                pendingCancelConfirmation = null,
                actionErrorMessage = null,
            )
        viewModelScope.launch {
            // The mode stored in the pending confirmation decides the call: CANCEL goes to
            // `cancelJob`, and UNCANCEL goes to `uncancelJob`.
            val result =
                if (pending.mode == CancelMode.CANCEL) {
                    vehicleRepository.cancelJob(
                        siteId = siteId,
                        vehicleId = pending.job.id,
                        actingUserId = actingUser.id,
                    )
                } else {
                    vehicleRepository.uncancelJob(
                        siteId = siteId,
                        vehicleId = pending.job.id,
                        actingUserId = actingUser.id,
                    )
                }
            when (result) {
                is CancelJobResult.Deleted -> {
                    // Hard-delete — drop the row locally and skip refresh.
                    _state.value =
                        _state.value.copy(
                            isSubmittingAction = false,
                            selectedJobId = null,
                            jobs = _state.value.jobs.filterNot { it.id == pending.job.id },
                            successMessage =
                                "This job was cancelled and permanently deleted.",
                        )
                }
                is CancelJobResult.Cancelled -> {
                    // A cancel or restore clears the selection, then reloads so the job's new
                    // status comes from the server.
                    _state.value =
                        _state.value.copy(
                            isSubmittingAction = false,
                            selectedJobId = null,
                            successMessage = "This job was cancelled.",
                        )
                    refresh()
                }
                is CancelJobResult.Restored -> {
                    _state.value =
                        _state.value.copy(
                            isSubmittingAction = false,
                            selectedJobId = null,
                            successMessage = "This job was restored to Waiting.",
                        )
                    refresh()
                }
                is CancelJobResult.Error ->
                    _state.value =
                        _state.value.copy(
                            isSubmittingAction = false,
                            actionErrorMessage = result.message,
                        )
            }
        }
    }

    /**
     * Returns without setting `isSubmittingAction` when the site id or the selected user is
     * missing, so the tap has no visible effect.
     */
    private fun performAction(action: PendingJobAction) {
        val siteId = _state.value.siteId ?: return
        val actingUser = selectedUserHolder.selectedUser.value ?: return

        viewModelScope.launch {
            // Set inside the coroutine, unlike the cancel path, which sets it before launching.
            _state.value = _state.value.copy(isSubmittingAction = true, actionErrorMessage = null)
            val result =
                when (action) {
                    is PendingJobAction.StartOrJoin ->
                        if (action.job.canStart) {
                            vehicleRepository.updateStatus(
                                siteId = siteId,
                                vehicleId = action.job.id,
                                status = "in_progress",
                                actingUserId = actingUser.id,
                            )
                        } else {
                            vehicleRepository.joinWash(
                                siteId = siteId,
                                vehicleId = action.job.id,
                                actingUserId = actingUser.id,
                            )
                        }
                    is PendingJobAction.Complete ->
                        vehicleRepository.updateStatus(
                            siteId = siteId,
                            vehicleId = action.job.id,
                            status = "completed",
                            actingUserId = actingUser.id,
                        )
                }
            when (result) {
                is JobActionResult.Success -> {
                    // Worked from the same captured flag as the request. A job with `canStart`
                    // true reports "started", one with it false reports "joined", and Complete
                    // reports "completed".
                    val verb =
                        when (action) {
                            is PendingJobAction.StartOrJoin ->
                                if (action.job.canStart) "started" else "joined"
                            is PendingJobAction.Complete -> "completed"
                        }
                    _state.value =
                        _state.value.copy(
                            isSubmittingAction = false,
                            selectedJobId = null,
                            successMessage =
                                "You've successfully ${verb} this wash job as ${actingUser.name}.",
                        )
                    // Reloads only after a success; an error leaves the list and the selection as
                    // they were.
                    refresh()
                }
                is JobActionResult.Error ->
                    _state.value =
                        _state.value.copy(isSubmittingAction = false, actionErrorMessage = result.message)
            }
        }
    }

    fun dismissSuccess() {
        // Only the message is cleared; the selection and job list are unchanged.
        _state.value = _state.value.copy(successMessage = null)
    }

    /** Clear the selected user and dismiss the success message. */
    fun closeAndGoHome() {
        // Clears the shared user holder first; only `successMessage` in the state is then reset.
        selectedUserHolder.clear()
        _state.value =
            _state.value.copy(
                successMessage = null,
            )
    }

    /** Re-evaluate whether the current user can add new jobs in this view. */
    private fun recomputeCanAddJob() {
        val user = selectedUserHolder.selectedUser.value
        // With no selected user the role list is empty, so the result rests on what `isAdminTier`
        // gives for no roles.
        val roles = user?.roles ?: emptyList()
        val isAdminTier = roles.isAdminTier()
        val canAdd =
            when (_state.value.serviceTypeKey) {
                ServiceTypeKey.DETAIL -> isAdminTier
                // For example, roles ["Service Washer"] allow adding in SERVICE, but in DETAIL
                // only an admin-tier result allows it.
                ServiceTypeKey.SERVICE -> isAdminTier || roles.contains("Service Washer")
                // Only reachable before `initialize` stores a key.
                null -> false
            }
        _state.value = _state.value.copy(canAddJob = canAdd)
    }

    /** True when the selected user may cancel wash jobs. */
    fun selectedUserCanCancelWashJobs(): Boolean {
        // With no selected user, this returns false.
        val user = selectedUserHolder.selectedUser.value ?: return false
        return user.canCancelWashJobs
    }
}
