/*
 * Holds the screen state for the wash queue: the loaded jobs, loading and error flags, the
 * selected job, action submission progress, messages and cancel confirmation. The split lists and
 * the selected job are computed from jobs on every read, not stored, so a copy with new jobs keeps
 * them consistent.
 */
package au.com.renlabex.miwash.ui.screens.washqueue

import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.PendingCancelConfirmation
import au.com.renlabex.miwash.ui.components.TimingThresholds

data class WashQueueUiState(
    val title: String = "",
    val siteId: Int? = null,
    val serviceTypeKey: ServiceTypeKey? = null,
    val filter: QueueFilter = QueueFilter.QUEUE,
    val jobs: List<VehicleDto> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    // Id of the job that selectedJob resolves to.
    val selectedJobId: Int? = null,
    val isSubmittingAction: Boolean = false,
    val actionErrorMessage: String? = null,
    val successMessage: String? = null,
    val canAddJob: Boolean = false,
    val showCancelInQueue: Boolean = true,
    // Cancel awaiting confirmation; null when none.
    val pendingCancelConfirmation: PendingCancelConfirmation? = null,
    // Timing thresholds for the jobs in this queue.
    val timingThresholds: TimingThresholds = TimingThresholds.CAR_DETAIL_DEFAULT,
) {
    // "Queue" = waiting, in-progress or cancelled jobs.
    val queueJobs: List<VehicleDto>
        get() = jobs.filter { it.isWaiting() || it.isInProgress() || it.isCancelled() }
    val completedJobs: List<VehicleDto>
        get() = jobs.filter { it.isCompleted() }
    /**
     * Jobs that are not waiting, in progress, cancelled or completed appear under neither filter.
     */
    val visibleJobs: List<VehicleDto>
        get() = if (filter == QueueFilter.QUEUE) queueJobs else completedJobs
    /**
     * Looked up by id on each read, so it becomes null once the matching job leaves jobs.
     */
    val selectedJob: VehicleDto?
        get() = jobs.firstOrNull { it.id == selectedJobId }
}
