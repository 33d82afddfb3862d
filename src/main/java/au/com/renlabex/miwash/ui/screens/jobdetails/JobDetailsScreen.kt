/*
 * Renders the job details screen for one vehicle. The top-level composable starts the view model
 * for the given id, collects its state, and shows a spinner, an error message or the job content.
 * It then draws the success modal, the cancel confirmation dialog and the back navigation on top.
 * The content composable arranges four cards in a two-by-two grid on landscape tablets, or in a
 * single column otherwise, and keeps the index of the photo being viewed in local state. Shared
 * helpers format timestamps and draw label/value rows and photo thumbnails, and every edit goes
 * back out as a callback into the view model.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.data.remote.dto.VehicleImageDto
import au.com.renlabex.miwash.ui.components.ActionErrorBanner
import au.com.renlabex.miwash.ui.components.CancelConfirmationDialog
import au.com.renlabex.miwash.ui.components.MiWashCard
import au.com.renlabex.miwash.ui.components.PhotoViewerDialog
import au.com.renlabex.miwash.ui.components.PinErrorMessage
import au.com.renlabex.miwash.ui.components.ScreenHeader
import au.com.renlabex.miwash.ui.components.SuccessConfirmationModal
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.util.isTabletPortrait
import au.com.renlabex.miwash.ui.util.isTabletWidth
import coil.compose.AsyncImage
import java.time.LocalDateTime

@Composable
fun JobDetailsScreen(
    vehicleId: Int,
    onBack: () -> Unit,
    onCloseAndGoHome: () -> Unit,
    viewModel: JobDetailsViewModel = hiltViewModel(),
) {
    // Keyed on vehicleId, so initialize runs when the screen enters composition and again only if
    // the id changes. Ordinary recompositions do not re-run it.
    LaunchedEffect(vehicleId) { viewModel.initialize(vehicleId) }
    val state by viewModel.state.collectAsState()
    // Recomputed on every recomposition from the current state and the selected user's roles. The
    // same flag gates editing in every card.
    val canEdit = state.canEdit(viewModel.currentSelectedUserRoles())
    // A landscape tablet is a tablet-width screen that is not in tablet portrait. These two flags
    // pick both the width cap and the grid or column layout in JobDetailsContent.
    val isTabletLandscape = isTabletWidth() && !isTabletPortrait()
    val isTabletPortraitMode = isTabletPortrait()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(title = "Job Details", onBack = onBack, actions = {})

        // Drawn before the branch choice, so an action error appears above whatever is shown,
        // including an already loaded job.
        state.actionErrorMessage?.let { msg -> ActionErrorBanner(msg) }

        val job = state.job
        // The spinner and the error view appear only while there is no job. Once a job has loaded,
        // later loading or errors keep the content on screen. If the state is not loading, has no
        // error and has no job, nothing is drawn below the header.
        when {
            state.isLoading && job == null -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }

            state.errorMessage != null && job == null -> Box(
                modifier = Modifier.padding(Spacing.lg),
                contentAlignment = Alignment.TopStart,
            ) { PinErrorMessage(state.errorMessage!!) }

            // weight(1f) gives the content the height left under the header and banner, which
            // bounds the inner column so its verticalScroll can work.
            job != null -> Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // Each button needs both the job's own flag (canCancel or canUncancel) and this
                // user permission, so a user without it sees neither button.
                val selectedUserCanCancelWashJobs = viewModel.currentSelectedUserCanCancelWashJobs()
                JobDetailsContent(
                    job = job,
                    isDetailWash = viewModel.isDetailWash(job),
                    imageBaseUrl = viewModel.imageBaseUrl,
                    notesDraft = state.notesDraft,
                    notesDirty = state.notesDirty,
                    canEdit = canEdit,
                    isTabletLandscape = isTabletLandscape,
                    isTabletPortrait = isTabletPortraitMode,
                    showCancelButton = job.canCancel && selectedUserCanCancelWashJobs,
                    showRestoreButton = job.canUncancel && selectedUserCanCancelWashJobs,
                    allowWeekends = state.allowWeekends,
                    restrictPastDueDate = state.restrictPastDueDate,
                    dueDateError = state.dueDateError,
                    dueDateNotice = state.dueDateNotice,
                    onNotesChanged = viewModel::onNotesChanged,
                    onSaveNotesTapped = viewModel::onSaveNotesTapped,
                    onDeletePhotoTapped = viewModel::onDeletePhotoTapped,
                    onUploadPhoto = { uri -> viewModel.uploadPhoto(uri) },
                    onCancelJobTapped = viewModel::onCancelJobTapped,
                    onUncancelJobTapped = viewModel::onUncancelJobTapped,
                    onDueDateChanged = viewModel::onDueDateChanged,
                    onDueDateMessage = viewModel::onDueDateMessage,
                )
            }
        }
    }

    // Drawn outside the Column so the modal overlays the screen whichever branch rendered.
    // Close-and-go-home tells the view model first and only then calls the navigation callback.
    state.successMessage?.let { msg ->
        SuccessConfirmationModal(
            message = msg,
            onClose = { viewModel.dismissSuccess() },
            onCloseAndGoHome = {
                viewModel.closeAndGoHome()
                onCloseAndGoHome()
            },
        )
    }

    // Shown while the state holds a pending cancel. Both dismiss and confirm are handled by the
    // view model.
    state.pendingCancelConfirmation?.let { pending ->
        CancelConfirmationDialog(
            pending = pending,
            onDismiss = viewModel::dismissCancelConfirmation,
            onConfirm = viewModel::confirmCancelAction,
        )
    }

    // Navigate back once the job has been deleted.
    LaunchedEffect(state.deletedAndShouldGoBack) {
        // The effect also runs on first composition with the flag false, so this check keeps it
        // from navigating until deletion has set the flag.
        if (state.deletedAndShouldGoBack) onBack()
    }
}

/**
 * Holds no job data of its own. Each card is built once as a composable lambda, so the same card
 * can be placed either in a grid cell or in the single column.
 */
@Composable
private fun JobDetailsContent(
    job: VehicleDto,
    isDetailWash: Boolean,
    imageBaseUrl: String,
    notesDraft: String,
    notesDirty: Boolean,
    canEdit: Boolean,
    isTabletLandscape: Boolean,
    isTabletPortrait: Boolean,
    showCancelButton: Boolean,
    showRestoreButton: Boolean,
    allowWeekends: Boolean,
    restrictPastDueDate: Boolean,
    dueDateError: String?,
    dueDateNotice: String?,
    onNotesChanged: (String) -> Unit,
    onSaveNotesTapped: () -> Unit,
    onDeletePhotoTapped: (Int) -> Unit,
    onUploadPhoto: suspend (Uri) -> Boolean,
    onCancelJobTapped: () -> Unit,
    onUncancelJobTapped: () -> Unit,
    onDueDateChanged: (LocalDateTime) -> Unit,
    onDueDateMessage: (String?) -> Unit,
) {
    val vehicleInfoCard: @Composable () -> Unit = {
        MiWashCard {
            VehicleInfoCardContent(
                job = job,
                isDetailWash = isDetailWash,
                canEdit = canEdit,
                allowWeekends = allowWeekends,
                restrictPastDueDate = restrictPastDueDate,
                onDueDateChanged = onDueDateChanged,
                onDueDateMessage = onDueDateMessage,
                dueDateError = dueDateError,
                dueDateNotice = dueDateNotice,
            )
        }
    }

    val jobStatusCard: @Composable () -> Unit = {
        MiWashCard {
            JobStatusCardContent(job = job)
        }
    }

    val notesCard: @Composable () -> Unit = {
        MiWashCard {
            NotesCardContent(
                notesDraft = notesDraft,
                onNotesChanged = onNotesChanged,
                canEdit = canEdit,
                onSaveNotesTapped = onSaveNotesTapped,
                notesDirty = notesDirty,
            )
        }
    }

    // A null image list is treated as empty, so the photos card and the viewer always get a list.
    val images = job.images ?: emptyList()
    // Null means the viewer is closed. A thumbnail tap stores that photo's index, and dismissing
    // the viewer sets it back to null.
    val viewerIndexState = remember { mutableStateOf<Int?>(null) }

    val photosCard: @Composable () -> Unit = {
        MiWashCard {
            PhotosCardContent(
                images = images,
                imageBaseUrl = imageBaseUrl,
                canEdit = canEdit,
                onDeletePhotoTapped = onDeletePhotoTapped,
                onUploadPhoto = onUploadPhoto,
                onViewPhoto = { index -> viewerIndexState.value = index },
            )
        }
    }

    viewerIndexState.value?.let { startIndex ->
        val fullUrls = images.map { "$imageBaseUrl${it.imagePath}" }
        PhotoViewerDialog(
            imageUrls = fullUrls,
            initialIndex = startIndex,
            onDismiss = { viewerIndexState.value = null },
        )
    }

    // Width cap per device class: landscape tablet, phone, tablet portrait.
    val maxWidth = when {
        isTabletLandscape -> 960.dp
        !isTabletPortrait -> 560.dp
        else -> 680.dp
    }
    // widthIn(max) comes before fillMaxWidth, so the column fills the width up to the cap. For
    // example, on a 1200dp landscape tablet it is 960dp wide and centred by the parent's TopCenter
    // alignment.
    Column(
        modifier = Modifier
            .widthIn(max = maxWidth)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (isTabletLandscape) {
            // weight(1f) on both cells splits each row into equal halves. With Top alignment, a
            // shorter card leaves empty space beneath it.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.lg),
                verticalAlignment = Alignment.Top,
            ) {
                Column(modifier = Modifier.weight(1f)) { vehicleInfoCard() }
                Column(modifier = Modifier.weight(1f)) { jobStatusCard() }
            }
            Spacer(Modifier.height(Spacing.lg))
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.lg),
                verticalAlignment = Alignment.Top,
            ) {
                Column(modifier = Modifier.weight(1f)) { notesCard() }
                Column(modifier = Modifier.weight(1f)) { photosCard() }
            }
        } else {
            vehicleInfoCard()
            Spacer(Modifier.height(Spacing.lg))
            jobStatusCard()
            Spacer(Modifier.height(Spacing.lg))
            notesCard()
            Spacer(Modifier.height(Spacing.lg))
            photosCard()
        }

        // The outer check adds the spacer only when at least one button is shown. Both buttons
        // appear together if both flags are true.
        if (showCancelButton || showRestoreButton) {
            Spacer(Modifier.height(Spacing.lg))
            if (showCancelButton) {
                androidx.compose.material3.Button(
                    onClick = onCancelJobTapped,
                    modifier = Modifier.fillMaxWidth(),
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                    ),
                ) { Text("Cancel Job") }
            }
            if (showRestoreButton) {
                androidx.compose.material3.Button(
                    onClick = onUncancelJobTapped,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Restore Job") }
            }
        }

        // Extra space below the last item, so the final card or button is not flush with the
        // bottom when scrolled to the end.
        Spacer(Modifier.height(Spacing.xl))
    }
}

/**
 * Turns an ISO-style timestamp into a display string. For an input shaped like dateTtime.fffZ,
 * every T becomes a space, everything from the first dot is dropped, then everything from the
 * first Z, and the result is trimmed. A null or blank input returns a dash placeholder. A numeric
 * offset such as +hh:mm is left in place.
 */
internal fun formatTimestamp(raw: String?): String {
    if (raw.isNullOrBlank()) return "\u2014"
    return raw.replace('T', ' ').substringBefore('.').substringBefore('Z').trim()
}

/**
 * Shows the label and the value side by side. The label takes weight(1f), so it fills the leftover
 * width and pushes the value to the right edge at its natural width. A long value leaves the label
 * less room.
 */
@Composable
internal fun FieldRow(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Puts the label above the value, so the value gets the full row width instead of sharing it with
 * the label.
 */
@Composable
internal fun StackedFieldRow(
    label: String,
    value: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Draws a 72dp square photo that opens the viewer when tapped. When canEdit is true, a small
 * delete button is overlaid on its top-right corner.
 */
@Composable
internal fun ExistingPhotoThumbnail(
    image: VehicleImageDto,
    imageBaseUrl: String,
    canEdit: Boolean,
    onDelete: () -> Unit,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier.size(72.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image URL is the base URL joined directly to the image path, matching the viewer's
        // URLs. Crop scaling fills the square.
        AsyncImage(
            model = "$imageBaseUrl${image.imagePath}",
            contentDescription = null,
            modifier = Modifier
                .size(72.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
                .clickable(onClick = onClick),
            contentScale = ContentScale.Crop,
        )
        if (canEdit) {
            // Declared after the image, so it draws on top and a tap in that corner goes to delete
            // rather than to the image's click handler.
            IconButton(
                onClick = onDelete,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(22.dp)
                    .background(Color.Black.copy(alpha = 0.6f), CircleShape),
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Delete photo",
                    tint = Color.White,
                    modifier = Modifier.size(12.dp),
                )
            }
        }
    }
}
