package au.com.renlabex.miwash.ui.components

import android.net.Uri

/**
 * Tracks a captured photo through the upload lifecycle.
 * @param uri URI of the captured image
 * @param isUploaded true once the photo has been uploaded
 */
data class CapturedPhoto(
    val uri: Uri,
    val isUploaded: Boolean = false,
)
