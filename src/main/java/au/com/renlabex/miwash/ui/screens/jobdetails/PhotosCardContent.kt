/*
 * Shows a job's photos as a horizontal strip and, when editing is allowed, lets the user take a
 * new photo with the camera. A camera tap checks the permission, asks for it if it is missing, and
 * then launches a preview capture. The returned bitmap is written as a JPEG to the cache
 * directory. It is then passed to onUploadPhoto as a file Uri inside a coroutine tied to this
 * composable. Viewing is reported by list index and deleting by image.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import au.com.renlabex.miwash.data.remote.dto.VehicleImageDto
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.theme.Spacing
import java.io.File
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.PhotosCardContent(
    images: List<VehicleImageDto>,
    imageBaseUrl: String,
    canEdit: Boolean,
    onDeletePhotoTapped: (Int) -> Unit,
    onUploadPhoto: suspend (Uri) -> Boolean,
    onViewPhoto: (Int) -> Unit,
) {
    val context = LocalContext.current
    // The scope is cancelled when this content leaves composition, and that also cancels any
    // upload still running in it.
    val scope = rememberCoroutineScope()
    // As on Add Job: the camera's preview bitmap is saved under the cache dir as a file:// Uri,
    // which the repository reads directly, and then uploaded.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            // A millisecond timestamp names each file, so one capture does not overwrite another.
            // The bitmap from TakePicturePreview is the preview image, compressed here as JPEG at
            // quality 90.
            val file = File(context.cacheDir, "job_photo_${System.currentTimeMillis()}.jpg")
            // use closes the file stream even if compress throws.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The upload runs in the launched coroutine, so the result callback returns at once.
            scope.launch { onUploadPhoto(Uri.fromFile(file)) }
        }
    }
    // A denied permission ends the flow with no message; only a grant goes on to the camera.
    val askCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePhoto.launch(null)
    }

    SectionLabel("Photos")
    if (images.isEmpty()) {
        Text("No photos yet.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    } else {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Items are keyed by image id, but onViewPhoto receives the position in images, so
            // whatever handles viewing must use the same list order.
            itemsIndexed(images, key = { _, image -> image.id }) { index, image ->
                ExistingPhotoThumbnail(
                    image = image,
                    imageBaseUrl = imageBaseUrl,
                    canEdit = canEdit,
                    onDelete = DeletePhotoLambda(onDeletePhotoTapped, image),
                    onClick = { onViewPhoto(index) },
                )
            }
        }
    }
    // The Add Photo button exists only when editing is allowed, so without canEdit neither
    // launcher is ever triggered.
    if (canEdit) {
        Spacer(Modifier.height(Spacing.md))
        OutlinedButton(onClick = {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto.launch(null)
            } else {
                askCamera.launch(Manifest.permission.CAMERA)
            }
        }) {
            Icon(Icons.Filled.PhotoCamera, contentDescription = null)
            Text("Add Photo", modifier = Modifier.padding(start = Spacing.sm))
        }
    }
}
