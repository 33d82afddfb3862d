package au.com.renlabex.miwash.ui.screens.jobdetails

/**
 * An action on the Job Details screen that is waiting to be carried out:
 * deleting a photo or saving the notes.
 */
sealed class JobDetailsPendingAction {
    /**
     * Each photo deletion carries its own image id, so two pending deletions of different photos
     * are distinct values.
     */
    data class DeletePhoto(val imageId: Int) : JobDetailsPendingAction()
    data object SaveNotes : JobDetailsPendingAction()
}
