/*
 * Draws the home screen from HomeViewModel's state flow and sends every tap back to the view model
 * as a method call, so these composables keep almost no state of their own. A header sits above a
 * staff panel and the wash tiles. On tablet widths the panel and tiles sit side by side; on phones
 * they are stacked. A PIN modal and a location dialog are layered over the content whenever the
 * state asks for them. Navigation to a queue is driven by state: the view model sets navigateTo,
 * and the screen then calls onLeavingHomeForQueue before invoking the matching callback. It waits
 * while a location message is on screen.
 */
package au.com.renlabex.miwash.ui.screens.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocalCarWash
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import au.com.renlabex.miwash.data.remote.dto.SiteUserDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.ActionErrorBanner
import au.com.renlabex.miwash.ui.components.MiWashModal
import au.com.renlabex.miwash.ui.components.PinEntryField
import au.com.renlabex.miwash.ui.components.PinErrorMessage
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.components.SelectedUserBadge
import au.com.renlabex.miwash.ui.theme.ActiveJobLabelColor
import au.com.renlabex.miwash.ui.theme.ClockedInUserCardBackground
import au.com.renlabex.miwash.ui.theme.MiWashBlue
import au.com.renlabex.miwash.ui.theme.MiWashHeroBrush
import au.com.renlabex.miwash.ui.theme.MiWashTeal
import au.com.renlabex.miwash.ui.theme.SelectedBorderColor
import au.com.renlabex.miwash.ui.theme.SelectedClockedInBackground
import au.com.renlabex.miwash.ui.theme.SelectedIconBackground
import au.com.renlabex.miwash.ui.theme.SelectedIconTint
import au.com.renlabex.miwash.ui.theme.SelectedUserBackground
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.util.isTabletWidth

/**
 * Fine and coarse location are requested together, and the check below treats holding either one
 * as granted.
 */
private val LocationPermissions = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/**
 * Home: the site's users (tap selects, double tap clocks in or out) and the wash queue tiles.
 */
@Composable
fun HomeScreen(
    onOpenServerConfiguration: () -> Unit,
    onOpenDetailWash: () -> Unit,
    onOpenServiceWash: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Each emission of uiState recomposes the screen, and every field read below comes from this
    // one snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Location is asked for once when Home first shows; clocking works with or without it.
    var askedForLocation by rememberSaveable { mutableStateOf(false) }
    // The result callback is empty, so nothing on this screen reacts to the user's answer;
    // clocking carries on either way.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }
    // Keyed on Unit, this runs each time Home enters composition. Because askedForLocation is
    // saved with rememberSaveable, it stays true across rotation and state restoration. So the
    // prompt is launched at most once even though the effect itself runs again.
    LaunchedEffect(Unit) {
        val granted = LocationPermissions.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!askedForLocation && !granted) {
            askedForLocation = true
            permissionLauncher.launch(LocationPermissions)
        }
    }

    // onHomeResumed is called on every lifecycle resume, including the first display and each
    // return to this screen; the pause hook is empty, so nothing is undone when Home goes to the
    // background.
    LifecycleResumeEffect(Unit) {
        viewModel.onHomeResumed()
        onPauseOrDispose { }
    }

    // A pending queue target waits until any location message has been read.
    LaunchedEffect(state.navigateTo, state.geoDialogMessage) {
        // The effect restarts whenever either key changes. A target that arrives while a location
        // message is open is held until the message becomes null, and it then fires in the same
        // pass.
        val target = state.navigateTo
        if (target != null && state.geoDialogMessage == null) {
            // The view model is told about the hand-off before the navigation callback runs, while
            // Home is still in composition.
            viewModel.onLeavingHomeForQueue()
            when (target) {
                ServiceTypeKey.DETAIL -> onOpenDetailWash()
                ServiceTypeKey.SERVICE -> onOpenServiceWash()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        HomeHeader(state.siteName, onOpenServerConfiguration)
        // A device bound to one service type shows only that tile. A null allowedServiceType shows
        // one tile per ServiceTypeKey entry, in declaration order. For example, allowedServiceType
        // = SERVICE gives a single tile labelled with nameFor(SERVICE).
        val tiles = state.allowedServiceType?.let { listOf(it) } ?: ServiceTypeKey.entries
        // On tablet widths the staff panel and the tile column share the row half and half by
        // weight. On phones the tiles share one row above the staff panel, and the panel takes the
        // remaining height.
        if (isTabletWidth()) {
            Row(modifier = Modifier.weight(1f).padding(Spacing.lg), horizontalArrangement = Arrangement.spacedBy(Spacing.lg)) {
                UsersPanel(state, viewModel, Modifier.weight(1f))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.lg)) {
                    tiles.forEach { WashTile(it, viewModel.nameFor(it)) { viewModel.onWashTileTap(it) } }
                }
            }
        } else {
            Column(modifier = Modifier.weight(1f).padding(Spacing.lg), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                    tiles.forEach {
                        WashTile(it, viewModel.nameFor(it), Modifier.weight(1f)) { viewModel.onWashTileTap(it) }
                    }
                }
                UsersPanel(state, viewModel, Modifier.weight(1f))
            }
        }
    }

    // The modal serves two cases: clockModalUser for clocking a chosen user in or out, and
    // quickClockInTarget for a PIN prompt before a queue opens. When both are set, the user's
    // values decide the title and subtitle. With only quickClockInTarget = DETAIL, the title is
    // Clock In and the subtitle ends with nameFor(DETAIL).
    val modalUser = state.clockModalUser
    val quickTarget = state.quickClockInTarget
    if (modalUser != null || quickTarget != null) {
        ClockModal(
            title = if (modalUser?.isClockedIn == true) "Clock Out" else "Clock In",
            subtitle = modalUser?.name ?: "Enter your PIN to open ${quickTarget?.let(viewModel::nameFor)}",
            state = state,
            viewModel = viewModel,
        )
    }

    // Both the OK button and dismissing outside the dialog call dismissGeoDialog. Once
    // geoDialogMessage becomes null, a pending navigateTo in the effect above can go ahead.
    state.geoDialogMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::dismissGeoDialog,
            title = { Text("Location") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = viewModel::dismissGeoDialog) { Text("OK") } },
        )
    }
}

@Composable
private fun HomeHeader(siteName: String, onOpenServerConfiguration: () -> Unit) {
    // statusBarsPadding comes after background in the chain, so the hero gradient runs under the
    // status bar while the text and icons sit below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MiWashHeroBrush)
            .statusBarsPadding()
            .padding(horizontal = Spacing.lg, vertical = Spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("MiWash", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium)
            Text(siteName, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        }
        // SelectedUserBadge takes no arguments here, so nothing from this screen's state is passed
        // to it.
        SelectedUserBadge()
        IconButton(onClick = onOpenServerConfiguration) {
            Icon(Icons.Filled.Settings, contentDescription = "Settings", tint = Color.White)
        }
    }
}

@Composable
private fun UsersPanel(state: HomeUiState, viewModel: HomeViewModel, modifier: Modifier = Modifier) {
    // The spinner and the full-width Retry view appear only while the user list is empty. Once
    // users exist, a load error shows as a banner above the list, and the existing rows stay
    // visible.
    Column(modifier = modifier) {
        SectionLabel("Staff (${state.clockedInCount} clocked in)")
        when {
            state.isLoadingUsers && state.users.isEmpty() ->
                Box(Modifier.fillMaxWidth().padding(Spacing.xl), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            state.loadError != null && state.users.isEmpty() ->
                Column(Modifier.fillMaxWidth().padding(Spacing.lg), horizontalAlignment = Alignment.CenterHorizontally) {
                    PinErrorMessage(state.loadError)
                    Spacer(Modifier.height(Spacing.md))
                    Button(onClick = viewModel::loadSiteUsers) { Text("Retry") }
                }
            else -> {
                state.loadError?.let { ActionErrorBanner(it) }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    // Rows are keyed by user id, so each row keeps its identity across reloads and
                    // selection changes. Lazy lists throw if two users share an id.
                    items(state.users, key = { it.id }) { user ->
                        UserCard(
                            user = user,
                            selected = user.id == state.selectedUserId,
                            onTap = { viewModel.onUserSingleTap(user) },
                            onDoubleTap = { viewModel.onUserDoubleTap(user) },
                        )
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun UserCard(user: SiteUserDto, selected: Boolean, onTap: () -> Unit, onDoubleTap: () -> Unit) {
    // Background precedence is: selected and clocked in, then selected, then clocked in, then the
    // plain surface. The border also thickens from 1 dp to 2 dp when the card is selected.
    val background = when {
        selected && user.isClockedIn -> SelectedClockedInBackground
        selected -> SelectedUserBackground
        user.isClockedIn -> ClockedInUserCardBackground
        else -> MaterialTheme.colorScheme.surface
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = background),
        border = if (selected) BorderStroke(2.dp, SelectedBorderColor) else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(onClick = onTap, onDoubleClick = onDoubleTap)
                .padding(Spacing.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(user.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    if (user.isClockedIn) "Clocked in" else "Not clocked in",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The label prefers the license plate and falls back to the stock number. With no
                // active job, or with both values null, the line is left out.
                val activeJobLabel = user.activeJob?.let { it.licensePlate ?: it.stockNumber }
                if (activeJobLabel != null) {
                    Text("Active job: $activeJobLabel", style = MaterialTheme.typography.labelLarge, color = ActiveJobLabelColor)
                }
            }
            if (selected) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = "Selected",
                    tint = SelectedIconTint,
                    modifier = Modifier.size(32.dp).background(SelectedIconBackground, CircleShape).padding(Spacing.xs),
                )
            }
        }
    }
}

@Composable
private fun WashTile(key: ServiceTypeKey, name: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // DETAIL gets the blue card and the car icon; any other key gets teal and the car-wash icon.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = if (key == ServiceTypeKey.DETAIL) MiWashBlue else MiWashTeal),
    ) {
        // The clickable is on the full-width Column inside the Card, so the whole tile reacts to a
        // tap.
        Column(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(Spacing.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                if (key == ServiceTypeKey.DETAIL) Icons.Filled.DirectionsCar else Icons.Filled.LocalCarWash,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(40.dp),
            )
            Spacer(Modifier.height(Spacing.sm))
            Text(name, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
    }
}

@Composable
private fun ClockModal(title: String, subtitle: String, state: HomeUiState, viewModel: HomeViewModel) {
    // Dismissing the modal and pressing Cancel both call cancelClockModal.
    MiWashModal(onDismiss = viewModel::cancelClockModal) {
        Column(modifier = Modifier.padding(Spacing.xl), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(Spacing.lg))
            // The four-digit length here must match the pin.length == 4 check on Submit below.
            PinEntryField(length = 4, value = state.pin, onValueChange = viewModel::onPinChanged, isError = state.pinError != null)
            state.pinError?.let { PinErrorMessage(it, Modifier.padding(top = Spacing.sm)) }
            // The countdown only shows lockoutSecondsRemaining, so it moves only as the state
            // updates that value.
            if (state.isLocked) {
                Text("Try again in ${state.lockoutSecondsRemaining} s", style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(Spacing.lg))
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                TextButton(onClick = viewModel::cancelClockModal) { Text("Cancel") }
                // Submit needs exactly four digits, no active lockout and no request in flight.
                // While submitting, its label becomes a small spinner, so the button cannot fire a
                // second time.
                Button(
                    onClick = viewModel::submitPin,
                    enabled = state.pin.length == 4 && !state.isLocked && !state.isSubmittingPin,
                ) {
                    if (state.isSubmittingPin) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Submit")
                }
            }
        }
    }
}
