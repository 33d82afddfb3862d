/*
 * Compose screen for creating a wash job of a chosen service type. AddJobScreen links the view
 * model's state flow to the form, handles camera capture and navigation, and shows a loading,
 * load-error or form view; AddJobForm draws the fields and buttons from AddJobUiState and sends
 * every edit to the view model. Server validation errors arrive as a map keyed by field name: keys
 * in FIELD_KEYS, or their dotted sub-keys, show under their own field, and the rest go to a banner
 * at the top. Once a job is created the form locks, and a success modal offers a return to the
 * queue or home.
 */
package au.com.renlabex.miwash.ui.screens.addjob

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.ActionErrorBanner
import au.com.renlabex.miwash.ui.components.CapturedPhoto
import au.com.renlabex.miwash.ui.components.DueDateField
import au.com.renlabex.miwash.ui.components.MiWashCard
import au.com.renlabex.miwash.ui.components.PinErrorMessage
import au.com.renlabex.miwash.ui.components.ScreenHeader
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.components.SelectedUserBadge
import au.com.renlabex.miwash.ui.components.SuccessConfirmationModal
import au.com.renlabex.miwash.ui.theme.AddJobButtonColor
import au.com.renlabex.miwash.ui.theme.MaxContentWidth
import au.com.renlabex.miwash.ui.theme.MiWashBlue
import au.com.renlabex.miwash.ui.theme.MiWashTeal
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.theme.TextMuted
import coil.compose.AsyncImage
import java.io.File

/** Server field names shown under their own fields; any other error goes to the banner. */
private val FIELD_KEYS = listOf(
    "customer_id", "wash_type_id", "license_plate", "stock_number", "purchase_order_number",
    "notes", "due_date", "photos",
)

/**
 * Screen-level composable that owns the camera launchers; onJobCreated is called on the go-home
 * paths, onBack on the back arrow and on plain close of the success modal.
 */
@Composable
fun AddJobScreen(
    serviceTypeKey: ServiceTypeKey,
    onBack: () -> Unit,
    onJobCreated: () -> Unit,
    viewModel: AddJobViewModel = hiltViewModel(),
) {
    // Runs on first composition and again whenever serviceTypeKey changes, so recomposition alone
    // does not set up the view model again.
    LaunchedEffect(serviceTypeKey) { viewModel.initialize(serviceTypeKey) }
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Keyed on the flag, so it re-runs each time the flag changes; the flag is cleared through the
    // view model before navigating, so the same event does not navigate twice.
    LaunchedEffect(state.autoNavigateHome) {
        if (state.autoNavigateHome) {
            viewModel.consumeAutoNavigateHome()
            onJobCreated()
        }
    }

    // The camera's preview bitmap is saved under the cache dir and kept as a file:// Uri, which the
    // repository reads directly (no FileProvider needed).
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) viewModel.onPhotosChanged(state.photos + CapturedPhoto(savePhoto(context, bitmap)))
    }
    // A granted permission starts the capture at once; a refusal does nothing.
    val askCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePhoto.launch(null)
    }
    // Skips the permission prompt when the camera permission is already held.
    val onTakePhoto = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto.launch(null)
        } else {
            askCamera.launch(Manifest.permission.CAMERA)
        }
    }

    Column(Modifier.fillMaxSize()) {
        // SERVICE jobs get the teal header and every other type the blue one; the selected user's
        // badge sits at the end of the bar.
        ScreenHeader(
            title = "Add ${viewModel.serviceTypeLabel()} Job",
            onBack = onBack,
            color = if (state.serviceTypeKey == ServiceTypeKey.SERVICE) MiWashTeal else MiWashBlue,
        ) { SelectedUserBadge() }

        // Keeps only errors whose key is neither a form field nor a dotted sub-key of one; for
        // example "photos.0" belongs to photos, while "customer" would go to the banner.
        val generalErrors = state.fieldErrors
            .filterKeys { key -> FIELD_KEYS.none { key == it || key.startsWith("$it.") } }
            .values.flatten()
        // All general messages are joined one per line into a single banner.
        if (generalErrors.isNotEmpty()) ActionErrorBanner(generalErrors.joinToString("\n"))

        // Loading wins over a load error, and the form shows only when neither is set.
        when {
            state.isLoadingForm -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // A failed form load shows its message with a Retry that calls loadForm again.
            state.loadError != null -> Column(Modifier.padding(Spacing.lg)) {
                PinErrorMessage(state.loadError!!)
                OutlinedButton(onClick = viewModel::loadForm, modifier = Modifier.padding(top = Spacing.md)) {
                    Text("Retry")
                }
            }
            else -> Box(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The form is centred and capped at MaxContentWidth, and scrolls within the height
                // left below the header.
                AddJobForm(state, viewModel, onTakePhoto, Modifier.widthIn(max = MaxContentWidth).padding(Spacing.lg))
            }
        }
    }

    // The modal overlays whichever body is showing while successMessage is set; each detail line
    // is left out when its value is null.
    state.successMessage?.let { message ->
        SuccessConfirmationModal(
            message = message,
            detailLines = listOfNotNull(
                state.selectedCustomerName?.let { "Customer" to it },
                state.selectedWashTypeName?.let { "Wash Type" to it },
                state.dueDate?.let { "Due" to WashJobDueDate.formatForDisplay(it) },
            ),
            // The job exists now, so closing leaves the form for the queue.
            onClose = {
                viewModel.dismissSuccess()
                onBack()
            },
            onCloseAndGoHome = {
                viewModel.closeAndGoHome()
                onJobCreated()
            },
        )
    }
}

/**
 * Stateless body of the form: it reads everything from state and passes each edit and tap straight
 * to the view model.
 */
@Composable
private fun AddJobForm(state: AddJobUiState, viewModel: AddJobViewModel, onTakePhoto: () -> Unit, modifier: Modifier) {
    // Joins every server message for a field and its dotted sub-keys one per line, or returns null
    // when there are none; errors under "photos.0" and "photos.1" both appear under the photos
    // card.
    fun errorsFor(key: String): String? = state.fieldErrors
        .filterKeys { it == key || it.startsWith("$key.") }
        .values.flatten().takeIf { it.isNotEmpty() }?.joinToString("\n")
    // Inputs lock while a submit runs and while createdVehicleId is set, so the fields of a
    // created job can't be edited.
    val editable = !state.isSubmitting && state.createdVehicleId == null
    // The view model decides whether the selected user may create the chosen type; the answer
    // drives the warning and the submit buttons.
    val canCreate = viewModel.canCreateSelectedType()

    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.lg)) {
        MiWashCard {
            SectionLabel("Job")
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    // One chip per service type in enum order; the current type's chip shows as
                    // selected.
                    ServiceTypeKey.entries.forEach { key ->
                        FilterChip(
                            selected = state.serviceTypeKey == key,
                            onClick = { viewModel.selectServiceType(key) },
                            label = { Text(viewModel.labelFor(key)) },
                            enabled = editable,
                        )
                    }
                }
                // The warning shows, but the fields stay editable; only the submit buttons are
                // disabled by canCreate.
                if (!canCreate) {
                    PinErrorMessage("The selected staff member can't add ${viewModel.serviceTypeLabel()} jobs.")
                }
                // Options go in as id and name pairs; the field shows only the selected name, and
                // a pick sends the id to the view model.
                PickerField(
                    label = "Customer",
                    selectedName = state.selectedCustomerName,
                    options = state.customers.map { it.id to it.name },
                    onSelect = viewModel::selectCustomer,
                    enabled = editable,
                    error = errorsFor("customer_id"),
                )
                PickerField(
                    label = "Wash Type",
                    selectedName = state.selectedWashTypeName,
                    options = state.washTypes.map { it.id to it.name },
                    onSelect = viewModel::selectWashType,
                    enabled = editable,
                    error = errorsFor("wash_type_id"),
                )
                // Service jobs are identified by stock number; the view model ignores the plate for them.
                if (state.serviceTypeKey != ServiceTypeKey.SERVICE) {
                    // Characters capitalisation only sets the keyboard, so the value comes back as
                    // typed.
                    FormTextField("Licence Plate", state.licensePlate, viewModel::onLicensePlateChanged, editable, errorsFor("license_plate"), upperCase = true)
                }
                FormTextField("Stock Number", state.stockNumber, viewModel::onStockNumberChanged, editable, errorsFor("stock_number"), upperCase = true)
                // The PO field shows only when the state asks for it.
                if (state.includePoField) {
                    FormTextField("PO Number", state.poNumber, viewModel::onPoNumberChanged, editable, errorsFor("purchase_order_number"))
                }
            }
        }

        MiWashCard {
            SectionLabel("Due Date")
            // Past picks are refused and weekend notices made inside DueDateField; both results
            // come back through the two view model callbacks.
            DueDateField(
                value = state.dueDate,
                allowWeekends = state.allowWeekends,
                restrictPast = state.restrictPastDueDate,
                enabled = editable,
                onDueDateChanged = viewModel::onDueDateChanged,
                onDueDateMessage = viewModel::onDueDateMessage,
            )
            (state.dueDateError ?: errorsFor("due_date"))?.let { PinErrorMessage(it) }
            // The weekend notice shows in muted text and can appear together with an error above
            // it.
            state.dueDateNotice?.let { Text(it, color = TextMuted, style = MaterialTheme.typography.bodyMedium) }
        }

        MiWashCard {
            SectionLabel("Notes")
            // The supporting text shows the current length out of 500, right-aligned under the
            // field.
            OutlinedTextField(
                value = state.notes,
                onValueChange = viewModel::onNotesChanged,
                enabled = editable,
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
                supportingText = {
                    Text("${state.notes.length}/500", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End)
                },
            )
            errorsFor("notes")?.let { PinErrorMessage(it) }
        }

        MiWashCard {
            SectionLabel("Photos")
            // Thumbnails scroll sideways, so any number of photos fits in one row.
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                // Each photo shows as a 96 dp cropped thumbnail with a remove button over its
                // top-right corner.
                state.photos.forEachIndexed { index, photo ->
                    Box(Modifier.size(96.dp)) {
                        AsyncImage(
                            model = photo.uri,
                            contentDescription = "Photo ${index + 1}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        // List minus drops the first element equal to this photo, and the new list
                        // goes to the view model.
                        IconButton(
                            onClick = { viewModel.onPhotosChanged(state.photos - photo) },
                            enabled = editable,
                            modifier = Modifier.align(Alignment.TopEnd),
                        ) { Icon(Icons.Filled.Close, contentDescription = "Remove photo ${index + 1}") }
                    }
                }
            }
            // Disabled while the form is locked; the tap goes to onTakePhoto, which checks the
            // camera permission first.
            OutlinedButton(onClick = onTakePhoto, enabled = editable, modifier = Modifier.padding(top = Spacing.sm)) {
                Icon(Icons.Filled.PhotoCamera, contentDescription = null)
                Text("Take Photo", modifier = Modifier.padding(start = Spacing.sm))
            }
            errorsFor("photos")?.let { PinErrorMessage(it) }
        }

        // Both submit buttons need a customer and a wash type chosen, a user allowed to create
        // this type, and no submit running.
        val ready = !state.isSubmitting && canCreate &&
            state.selectedCustomerId != null && state.selectedWashTypeId != null
        val addColors = ButtonDefaults.buttonColors(containerColor = AddJobButtonColor)
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md), verticalAlignment = Alignment.CenterVertically) {
            // Once a job exists, the two submit buttons are replaced by Retry Start.
            if (state.createdVehicleId != null) {
                // The job exists but did not start; only the start is tried again.
                Button(onClick = viewModel::onRetryStartTapped, enabled = !state.isSubmitting, colors = addColors) {
                    Text("Retry Start")
                }
            } else {
                Button(onClick = viewModel::onAddJobTapped, enabled = ready, colors = addColors) { Text("Add Job") }
                Button(onClick = viewModel::onAddAndStartJobTapped, enabled = ready, colors = addColors) { Text("Add & Start") }
            }
            // The spinner sits beside the buttons only while a submit runs.
            if (state.isSubmitting) CircularProgressIndicator(Modifier.size(24.dp))
        }
    }
}

/**
 * Read-only dropdown: tapping the field opens a menu of options, and a choice reports its id and
 * closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PickerField(
    label: String,
    selectedName: String?,
    options: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit,
    enabled: Boolean,
    error: String?,
) {
    var expanded by remember { mutableStateOf(false) }
    // Expansion is refused while disabled, so a locked form can't open the menu.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = enabled && it }) {
        OutlinedTextField(
            value = selectedName.orEmpty(),
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            isError = error != null,
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled),
        )
        // Dismissing the menu without a choice leaves the selection unchanged.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (id, name) ->
                DropdownMenuItem(text = { Text(name) }, onClick = {
                    onSelect(id)
                    expanded = false
                })
            }
        }
    }
    // The error shows under the whole dropdown, not inside the text field.
    error?.let { PinErrorMessage(it) }
}

/**
 * Single-line text input with an optional capitals keyboard and an error line below it.
 */
@Composable
private fun FormTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    error: String?,
    upperCase: Boolean = false,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        label = { Text(label) },
        isError = error != null,
        keyboardOptions = if (upperCase) KeyboardOptions(capitalization = KeyboardCapitalization.Characters) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )
    error?.let { PinErrorMessage(it) }
}

/**
 * Writes the camera preview bitmap as a JPEG in the app cache dir and returns a file Uri to it.
 */
private fun savePhoto(context: Context, bitmap: Bitmap): Uri {
    // The name uses the current millisecond time, so each capture gets its own file unless two
    // land in the same millisecond.
    val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
    // JPEG quality 90 of 100; use closes the stream even if compress throws.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return Uri.fromFile(file)
}
