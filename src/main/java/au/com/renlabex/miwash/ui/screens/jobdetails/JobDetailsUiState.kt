package au.com.renlabex.miwash.ui.screens.jobdetails

import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.data.session.isAdminTier
import au.com.renlabex.miwash.ui.components.PendingCancelConfirmation

/**
 * UI state for the Job Details screen.
 */
data class JobDetailsUiState(
    val siteId: Int? = null,

    val job: VehicleDto? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,

    val notesDraft: String = "",
    val isSubmittingAction: Boolean = false,
    val actionErrorMessage: String? = null,
    val successMessage: String? = null,
    val pendingCancelConfirmation: PendingCancelConfirmation? = null,

    val allowWeekends: Boolean = false,
    val restrictPastDueDate: Boolean = true,
    val dueDateError: String? = null,
    val dueDateNotice: String? = null,

    /**
     * Set to `true` once the job has been deleted, so the screen can go back.
     */
    val deletedAndShouldGoBack: Boolean = false,
) {
    /**
     * Edit gate for the job: jobs that are neither completed nor cancelled are
     * editable by anyone; completed or cancelled jobs only by admin-tier users.
     */
    fun canEdit(selectedUserRoles: List<String>): Boolean {
        // With no job loaded, nothing is editable, whatever the user's roles.
        val job = job ?: return false
        // Role list is only consulted for completed or cancelled jobs; an open job is editable
        // even with an empty role list.
        return (!job.isCompleted() && !job.isCancelled()) ||
            selectedUserRoles.isAdminTier()
    }

    /**
     * Whether the notes draft differs from the job's saved notes.
     */
    val notesDirty: Boolean
        get() = notesDraft != (job?.notes ?: "")
}
