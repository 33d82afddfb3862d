/*
 * Drives a three-step setup flow whose current step lives in ServerConfigViewModel's state. The
 * user first picks a server environment, then enters a five-digit admin PIN. Last comes a form of
 * site, service type, timing thresholds, queue and due-date settings, which is then saved. Every
 * input goes to a view model method and is redrawn from the new state. The only local state is
 * dropdown expansion, the time-picker flag and each number field's text. Back handling follows the
 * step, and a successful save is reported through onSaved by watching saveSucceeded.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DeveloperMode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.ActionErrorBanner
import au.com.renlabex.miwash.ui.components.MiWashCard
import au.com.renlabex.miwash.ui.components.PinEntryField
import au.com.renlabex.miwash.ui.components.PinErrorMessage
import au.com.renlabex.miwash.ui.components.ScreenHeader
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.components.TimingThresholds
import au.com.renlabex.miwash.ui.theme.MaxContentWidth
import au.com.renlabex.miwash.ui.theme.MiWashHeroBrush
import au.com.renlabex.miwash.ui.theme.MiWashNavy
import au.com.renlabex.miwash.ui.theme.Spacing
import java.time.LocalTime

/**
 * Pairs the device with a server and a site: server choice, admin PIN, then the device settings
 * form. [onSaved] runs once the configuration is saved; [onBack] leaves the screen and is offered
 * only when a configuration already exists (opened from Home).
 */
@Composable
fun ServerConfigurationScreen(
    onSaved: () -> Unit,
    onBack: () -> Unit,
    viewModel: ServerConfigViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on saveSucceeded, so while this screen stays in composition onSaved fires when the
    // flag turns true. Recomposing with the flag still true does not call it again.
    LaunchedEffect(state.saveSucceeded) {
        if (state.saveSucceeded) onSaved()
    }
    // Back from the PIN step returns to the server choice rather than leaving the screen.
    BackHandler(enabled = state.step == ServerConfigStep.ADMIN_PIN) { viewModel.cancelPinEntry() }

    // The header's back action follows the step. In the PIN step it returns to server choice. In
    // server choice it leaves the screen only when canCancelFromSelectServer is true. In every
    // other case, including the whole form step, null is passed, so the header gets no back
    // action.
    val headerBack: (() -> Unit)? = when {
        state.step == ServerConfigStep.ADMIN_PIN -> viewModel::cancelPinEntry
        state.canCancelFromSelectServer -> onBack
        else -> null
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        ScreenHeader(title = "Server Configuration", onBack = headerBack, color = MiWashNavy)
        // The outer Box carries the scroll, so the whole step scrolls as one. widthIn caps the
        // inner column at MaxContentWidth, and the Box centres it on wide screens.
        Box(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier.widthIn(max = MaxContentWidth).fillMaxWidth().padding(Spacing.xl),
                verticalArrangement = Arrangement.spacedBy(Spacing.lg),
            ) {
                when (state.step) {
                    ServerConfigStep.SELECT_SERVER -> SelectServerStep(viewModel::selectEnvironment)
                    ServerConfigStep.ADMIN_PIN -> AdminPinStep(state, viewModel)
                    ServerConfigStep.CONFIGURE_FORM -> ConfigureForm(state, viewModel)
                }
            }
        }
    }
}

@Composable
private fun SelectServerStep(onSelect: (String) -> Unit) {
    Box(
        Modifier.fillMaxWidth().background(MiWashHeroBrush, MaterialTheme.shapes.large).padding(Spacing.xl),
    ) {
        Column {
            Text("Select Server", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
            Text("Choose which server this device connects to.", color = MaterialTheme.colorScheme.onPrimary)
        }
    }
    // Each option passes one EnvironmentHolder constant to onSelect; any step change that follows
    // is made by the view model.
    ServerOption("Live", "Production server", Icons.Filled.Cloud) { onSelect(EnvironmentHolder.LIVE) }
    ServerOption("Development", "Testing server", Icons.Filled.DeveloperMode) { onSelect(EnvironmentHolder.DEV) }
}

@Composable
private fun ServerOption(title: String, detail: String, icon: ImageVector, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(Spacing.md))
        Column(Modifier.weight(1f).padding(vertical = Spacing.sm)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(detail, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun AdminPinStep(state: ServerConfigUiState, viewModel: ServerConfigViewModel) {
    MiWashCard {
        SectionLabel("Admin PIN")
        Text("Server: ${state.environmentLabel}", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(Spacing.md))
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Enter the 5-digit admin PIN")
            Spacer(Modifier.height(Spacing.sm))
            // The five-digit length here must match the pin.length == 5 check on Continue below.
            PinEntryField(
                length = 5,
                value = state.pin,
                onValueChange = viewModel::onPinChanged,
                isError = state.errorMessage != null,
            )
            state.errorMessage?.let {
                Spacer(Modifier.height(Spacing.sm))
                PinErrorMessage(it)
            }
            if (state.isLocked) {
                val seconds = state.lockoutSecondsRemaining
                // Lockout seconds are shown as minutes and zero-padded seconds; for example, 125
                // gives 2:05.
                Text("Try again in %d:%02d".format(seconds / 60, seconds % 60), fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(Spacing.md))
            // While loading, a spinner replaces Continue, so the PIN cannot be submitted twice.
            // Change Server stays available the whole time.
            if (state.isLoading) {
                CircularProgressIndicator()
            } else {
                Button(onClick = viewModel::submitPin, enabled = state.pin.length == 5 && !state.isLocked) {
                    Text("Continue")
                }
            }
            TextButton(onClick = viewModel::cancelPinEntry) { Text("Change Server") }
        }
    }
}

@Composable
private fun ConfigureForm(state: ServerConfigUiState, viewModel: ServerConfigViewModel) {
    // Both flags use plain remember, so the dropdowns collapse if the screen is recreated.
    // serviceTypeExpanded is passed on as the MutableState itself because ServiceTypeCardContent
    // takes the state object.
    var siteExpanded by remember { mutableStateOf(false) }
    val serviceTypeExpanded = remember { mutableStateOf(false) }

    Text("Server: ${state.environmentLabel}", style = MaterialTheme.typography.bodyMedium)
    MiWashCard {
        SiteCardContent(
            sites = state.sites,
            selectedSiteName = state.sites.firstOrNull { it.id == state.selectedSiteId }?.name.orEmpty(),
            expanded = siteExpanded,
            onExpandedChange = { siteExpanded = it },
            onSiteSelected = viewModel::selectSite,
        )
    }
    MiWashCard {
        val error = state.serviceTypeError
        when {
            // Readiness wins over an error, and an error wins over loading. Once ready, the value
            // returned by ServiceTypeCardContent becomes the receiver of with, and its invoke()
            // runs inside this card.
            state.serviceTypesReady -> with(
                ServiceTypeCardContent(
                    selectedServiceType = state.selectedServiceType,
                    onRestrictOtherRolesChanged = viewModel::onRestrictOtherRolesChanged,
                    restrictOtherRoles = state.restrictOtherRoles,
                    serviceTypeExpanded = serviceTypeExpanded,
                    serviceTypeLabel = viewModel.labelFor(state.selectedServiceType),
                    onServiceTypeSelected = viewModel::selectServiceType,
                    detailLabel = viewModel.labelFor(ServiceTypeKey.DETAIL),
                    serviceLabel = viewModel.labelFor(ServiceTypeKey.SERVICE),
                ),
            ) { invoke() }
            error != null -> {
                SectionLabel("Device Service Type")
                PinErrorMessage(error)
                Spacer(Modifier.height(Spacing.sm))
                Button(onClick = viewModel::retryServiceTypes) { Text("Retry") }
            }
            else -> {
                SectionLabel("Device Service Type")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(20.dp))
                    Spacer(Modifier.width(Spacing.sm))
                    Text("Loading service types…")
                }
            }
        }
    }
    MiWashCard {
        SectionLabel("Timing Thresholds")
        ThresholdRows("Car Detail", state.carDetailThresholds, viewModel::onCarDetailNearChanged, viewModel::onCarDetailOverChanged)
        Spacer(Modifier.height(Spacing.md))
        ThresholdRows("Service Wash", state.serviceWashThresholds, viewModel::onServiceWashNearChanged, viewModel::onServiceWashOverChanged)
        // The ordering message depends only on isTimingConfigValid, not on errorMessage.
        if (!state.isTimingConfigValid) {
            Spacer(Modifier.height(Spacing.sm))
            PinErrorMessage(TIMING_ORDER_ERROR)
        }
    }
    MiWashCard {
        SectionLabel("Queue")
        SwitchRow("Show Cancel in queue", state.showCancelInQueue, viewModel::onShowCancelInQueueChanged)
    }
    MiWashCard {
        SectionLabel("Due Date Defaults")
        DueDateRow("Car Detail", state.dueDateDetailOffsetDays, state.dueDateDetailTime, ServiceTypeKey.DETAIL, viewModel)
        Spacer(Modifier.height(Spacing.md))
        DueDateRow("Service Wash", state.dueDateServiceOffsetDays, state.dueDateServiceTime, ServiceTypeKey.SERVICE, viewModel)
        Spacer(Modifier.height(Spacing.sm))
        SwitchRow("Restrict past due dates", state.dueDateRestrictPast, viewModel::onDueDateRestrictPastChanged)
    }
    // The timing message already shows under the thresholds.
    state.errorMessage?.takeIf { it != TIMING_ORDER_ERROR }?.let { ActionErrorBanner(it) }
    // Save needs no load in progress, a selected site and ready service types.
    Button(
        onClick = { viewModel.saveConfiguration() },
        enabled = !state.isLoading && state.selectedSiteId != null && state.serviceTypesReady,
        modifier = Modifier.fillMaxWidth().height(56.dp),
    ) {
        if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary)
        else Text("Save")
    }
}

/** Near and Over inputs (minutes and seconds) for one service type. */
@Composable
private fun ThresholdRows(
    title: String,
    thresholds: TimingThresholds,
    onNearChanged: (Int, Int) -> Unit,
    onOverChanged: (Int, Int) -> Unit,
) {
    Text(title, style = MaterialTheme.typography.titleSmall)
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // Each field rebuilds the full pair from its own new value and the other part's current
        // value. For example, typing 30 into Near sec while near minutes are 2 calls
        // onNearChanged(2, 30). Minute fields accept up to 9999, and second fields accept up to
        // TimingThresholds.MAX_SECONDS_PART.
        NumberField("Near min", thresholds.nearMinutesPart, 9999, Modifier.weight(1f)) { onNearChanged(it, thresholds.nearSecondsPart) }
        NumberField("Near sec", thresholds.nearSecondsPart, TimingThresholds.MAX_SECONDS_PART, Modifier.weight(1f)) { onNearChanged(thresholds.nearMinutesPart, it) }
        NumberField("Over min", thresholds.overMinutesPart, 9999, Modifier.weight(1f)) { onOverChanged(it, thresholds.overSecondsPart) }
        NumberField("Over sec", thresholds.overSecondsPart, TimingThresholds.MAX_SECONDS_PART, Modifier.weight(1f)) { onOverChanged(thresholds.overMinutesPart, it) }
    }
}

/** Digits-only field; an empty field counts as 0 and values above [max] are refused. */
@Composable
private fun NumberField(label: String, value: Int, max: Int, modifier: Modifier, onValueChange: (Int) -> Unit) {
    // The typed text is kept locally so a cleared field can stay empty while 0 is reported. Since
    // remember has no key, the text starts from the first value only.
    var text by remember { mutableStateOf(value.toString()) }
    // An outside change to value resets the text only when the text no longer parses to it. With
    // value 0 an empty field is left alone, and with value 7 the entry 007 is not rewritten to 7.
    LaunchedEffect(value) { if ((text.toIntOrNull() ?: 0) != value) text = value.toString() }
    OutlinedTextField(
        value = text,
        onValueChange = { raw ->
            val digits = raw.filter(Char::isDigit)
            val number = digits.toIntOrNull() ?: 0
            if (digits.length <= 4 && number <= max) {
                text = digits
                onValueChange(number)
            }
        },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = modifier,
    )
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Only the Switch toggles the setting; tapping the label does nothing.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DueDateRow(title: String, offsetDays: Int, time: LocalTime, key: ServiceTypeKey, viewModel: ServerConfigViewModel) {
    // picking is plain remember, so an open time dialog closes if the screen is recreated.
    var picking by remember { mutableStateOf(false) }
    Text(title, style = MaterialTheme.typography.titleSmall)
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // The offset field shares NumberField's rules, with WashJobDueDate.MAX_OFFSET_DAYS as the
        // limit and four digits at most.
        NumberField("Days after today", offsetDays, WashJobDueDate.MAX_OFFSET_DAYS, Modifier.weight(1f)) { viewModel.onDueDateOffsetChanged(key, it) }
        OutlinedButton(onClick = { picking = true }, modifier = Modifier.weight(1f)) {
            // %02d pads both parts, so 9:05 shows as 09:05.
            Text("Time: %02d:%02d".format(time.hour, time.minute))
        }
    }
    if (picking) {
        // The picker state is created inside the if, so it starts from the current time each time
        // the dialog opens. Only OK writes the choice through onDueDateTimeChanged; Cancel and
        // dismissing outside the dialog discard it.
        val pickerState = rememberTimePickerState(time.hour, time.minute, is24Hour = true)
        AlertDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.onDueDateTimeChanged(key, LocalTime.of(pickerState.hour, pickerState.minute))
                    picking = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
            text = { TimePicker(state = pickerState) },
        )
    }
}
