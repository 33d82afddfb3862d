package au.com.renlabex.miwash.ui.screens.jobdetails

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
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
    val scope = rememberCoroutineScope()
    // The file the camera is writing to, kept until its result comes back.
    val pendingPhoto = remember { mutableStateOf<Uri?>(null) }
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingPhoto.value
        pendingPhoto.value = null
        if (saved && uri != null) scope.launch { onUploadPhoto(uri) }
    }

    SectionLabel("Photos")
    if (images.isEmpty()) {
        Text("No photos yet.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    } else {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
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
    if (canEdit) {
        Spacer(Modifier.height(Spacing.md))
        OutlinedButton(onClick = {
            // The camera writes into a file in the cache; the repository reads file:// URIs directly.
            val file = File(context.cacheDir, "job_photo_${System.currentTimeMillis()}.jpg")
            val uri = Uri.fromFile(file)
            pendingPhoto.value = uri
            takePicture.launch(uri)
        }) {
            Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(Spacing.sm))
            Text("Add Photo")
        }
    }
}
