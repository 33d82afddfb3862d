/*
 * Shows one service type's wash queue: a header with refresh, Queue and Completed filter chips, an
 * optional Add Job button, and then the job list beside or above the selected job's panel. All
 * data comes from the view model's state flow, and every tap is forwarded to a view model method,
 * so the composables here only read state and pass callbacks. The view model is initialized for
 * the service type when the key changes and is refreshed on every resume. A cancel confirmation
 * dialog and a success modal are drawn over the screen while the state holds a pending cancel or a
 * success message.
 */
package au.com.renlabex.miwash.ui.screens.washqueue

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.ActionErrorBanner
import au.com.renlabex.miwash.ui.components.CancelConfirmationDialog
import au.com.renlabex.miwash.ui.components.ElapsedTicker
import au.com.renlabex.miwash.ui.components.JobStatus
import au.com.renlabex.miwash.ui.components.JobTimingIndicator
import au.com.renlabex.miwash.ui.components.MiWashCard
import au.com.renlabex.miwash.ui.components.ScreenHeader
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.components.SelectedUserBadge
import au.com.renlabex.miwash.ui.components.StaffLine
import au.com.renlabex.miwash.ui.components.StaffRosterList
import au.com.renlabex.miwash.ui.components.StatusPill
import au.com.renlabex.miwash.ui.components.SuccessConfirmationModal
import au.com.renlabex.miwash.ui.components.TimingThresholds
import au.com.renlabex.miwash.ui.components.rememberElapsedTicker
import au.com.renlabex.miwash.ui.components.rememberJobCardStyle
import au.com.renlabex.miwash.ui.components.staffRoster
import au.com.renlabex.miwash.ui.theme.ActiveJobLabelColor
import au.com.renlabex.miwash.ui.theme.AddJobButtonColor
import au.com.renlabex.miwash.ui.theme.MasterListWidth
import au.com.renlabex.miwash.ui.theme.SelectedBorderColor
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.theme.TextMuted
import au.com.renlabex.miwash.ui.theme.TimingOverColor
import au.com.renlabex.miwash.ui.util.isTabletWidth

/** Queue of one service type's jobs: list, the selected job and its actions. */
@Composable
fun WashQueueScreen(
    serviceTypeKey: ServiceTypeKey,
    accentColor: Color,
    onBack: () -> Unit,
    onNavigateToAddJob: () -> Unit,
    onNavigateToJobDetails: (Int) -> Unit,
    onCloseAndGoHome: () -> Unit,
    viewModel: WashQueueViewModel = hiltViewModel(),
) {
    // Keyed on serviceTypeKey, so initialize runs on first composition and again only when the
    // screen is recomposed with a different key, not on every recomposition.
    LaunchedEffect(serviceTypeKey) { viewModel.initialize(serviceTypeKey) }
    // Coming back from Add Job or Job Details loads the list again.
    LifecycleResumeEffect(Unit) {
        // Resume also happens on first entry, so the view model gets this refresh as well as the
        // initialize call above.
        viewModel.refresh()
        // Nothing needs undoing on pause, but LifecycleResumeEffect requires its block to end with
        // onPauseOrDispose.
        onPauseOrDispose { }
    }
    // collectAsState recomposes the screen for each new state value that the view model emits.
    val state by viewModel.state.collectAsState()
    // One ticker drives every row's timing, so the whole list ticks together.
    val ticker = rememberElapsedTicker()
    // Only DETAIL counts as car detail; the flag is passed to the timing indicators in both the
    // list and the panel.
    val isCarDetail = serviceTypeKey == ServiceTypeKey.DETAIL
    // Cancel and Restore need both the state flag and the selected user's permission, so if either
    // is false neither button shows, even for a job that allows it.
    val showCancelActions = state.showCancelInQueue && viewModel.selectedUserCanCancelWashJobs()

    Column(modifier = Modifier.fillMaxSize()) {
        // The trailing block fills the header's action area with the selected-user badge and a
        // manual refresh button.
        ScreenHeader(title = state.title, onBack = onBack, color = accentColor) {
            SelectedUserBadge()
            IconButton(onClick = viewModel::refresh) {
                Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = Color.White)
            }
        }
        // The banner shows only while actionErrorMessage is non-null and sits between the header
        // and the filter row.
        state.actionErrorMessage?.let { ActionErrorBanner(it) }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.lg, vertical = Spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The two chips act as one choice: each is selected only when state.filter matches it,
            // and tapping one asks the view model to switch.
            FilterChip(
                selected = state.filter == QueueFilter.QUEUE,
                onClick = { viewModel.setFilter(QueueFilter.QUEUE) },
                label = { Text("Queue") },
            )
            FilterChip(
                selected = state.filter == QueueFilter.COMPLETED,
                onClick = { viewModel.setFilter(QueueFilter.COMPLETED) },
                label = { Text("Completed") },
            )
            // The weighted spacer pushes the Add Job button to the right end of the row.
            Spacer(Modifier.weight(1f))
            // When canAddJob is false the button is left out entirely rather than shown disabled.
            if (state.canAddJob) {
                Button(
                    onClick = onNavigateToAddJob,
                    colors = ButtonDefaults.buttonColors(containerColor = AddJobButtonColor),
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                    Spacer(Modifier.width(Spacing.xs))
                    Text("Add Job")
                }
            }
        }

        // Both panes are lambdas that take a Modifier, so either layout branch below can place the
        // same content with its own width or weight.
        val jobListPane: @Composable (Modifier) -> Unit = { modifier ->
            JobList(state, isCarDetail, ticker, viewModel::selectJob, viewModel::refresh, modifier)
        }
        // Emits nothing when no job is selected. On tablets the space right of the fixed-width
        // list then stays blank, and on narrow screens the list is the only weighted child and
        // takes the full remaining height.
        val selectedJobPane: @Composable (Modifier) -> Unit = { modifier ->
            state.selectedJob?.let { job ->
                SelectedJobPanel(
                    job = job,
                    thresholds = state.timingThresholds,
                    isCarDetail = isCarDetail,
                    ticker = ticker,
                    busy = state.isSubmittingAction,
                    showCancelActions = showCancelActions,
                    onStart = viewModel::onStartTapped,
                    onComplete = viewModel::onCompleteTapped,
                    onCancel = viewModel::onCancelTapped,
                    onRestore = viewModel::onUncancelTapped,
                    onDetails = { onNavigateToJobDetails(job.id) },
                    modifier = modifier,
                )
            }
        }
        // At 600 dp or wider the list keeps MasterListWidth and the panel takes the rest of the
        // row. Below that the two stack, each weighted 1, so they split the height under the
        // header and filter row evenly.
        if (isTabletWidth()) {
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                jobListPane(Modifier.width(MasterListWidth).fillMaxHeight())
                selectedJobPane(Modifier.weight(1f).fillMaxHeight())
            }
        } else {
            jobListPane(Modifier.weight(1f).fillMaxWidth())
            selectedJobPane(Modifier.weight(1f).fillMaxWidth())
        }
    }

    // Drawn after the Column so the dialog layers over the screen; dismissing and confirming both
    // go to the view model, which holds the pending cancel in its state.
    state.pendingCancelConfirmation?.let { pending ->
        CancelConfirmationDialog(
            pending = pending,
            onDismiss = viewModel::dismissCancelConfirmation,
            onConfirm = viewModel::confirmCancelAction,
        )
    }
    // Close only dismisses the message. The home option first tells the view model and then runs
    // the caller's navigation, in that order.
    state.successMessage?.let { message ->
        SuccessConfirmationModal(
            message = message,
            onClose = viewModel::dismissSuccess,
            onCloseAndGoHome = {
                viewModel.closeAndGoHome()
                onCloseAndGoHome()
            },
        )
    }
}

/**
 * Chooses one view for the filtered jobs, in this order: a spinner while loading with nothing to
 * show, the error with Retry when loading failed with nothing to show, an empty-state text, or the
 * list. The first two both need an empty list, so a refresh that is loading or has failed while
 * jobs are already on screen keeps the old rows visible.
 */
@Composable
private fun JobList(
    state: WashQueueUiState,
    isCarDetail: Boolean,
    ticker: ElapsedTicker,
    onSelect: (Int) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier,
) {
    val jobs = state.visibleJobs
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        when {
            state.isLoading && jobs.isEmpty() -> CircularProgressIndicator()
            state.errorMessage != null && jobs.isEmpty() -> Column(
                modifier = Modifier.padding(Spacing.lg),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.errorMessage, color = MaterialTheme.colorScheme.error)
                Spacer(Modifier.height(Spacing.sm))
                Button(onClick = onRetry) { Text("Retry") }
            }
            // Reached only when neither the loading nor the error case applies, which means a
            // finished load with zero jobs for the current filter.
            jobs.isEmpty() -> Text(
                if (state.filter == QueueFilter.QUEUE) "No jobs in the queue." else "No completed jobs.",
                color = TextMuted,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Spacing.lg),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                // Rows are keyed by job id so each row's state stays with its job when a refresh
                // reorders the list; duplicate ids would make LazyColumn throw.
                items(jobs, key = { it.id }) { job ->
                    JobCard(job, job.id == state.selectedJobId, state.timingThresholds, isCarDetail, ticker) {
                        onSelect(job.id)
                    }
                }
            }
        }
    }
}

/**
 * Picks the label in order: stock number, then licence plate, then "Job #" and the id. For
 * example, a job with id 42 and neither number reads "Job #42". Only null falls through to the
 * next choice.
 */
private fun VehicleDto.identifier(): String = stockNumber ?: licensePlate ?: "Job #$id"

@Composable
private fun DueDateText(job: VehicleDto) {
    // Overdue is decided by WashJobDueDate from both the due date and the status; when true the
    // line gains " (Overdue)" and turns semibold in TimingOverColor.
    val overdue = WashJobDueDate.isOverdue(job.dueDate, job.status)
    Text(
        "Due ${WashJobDueDate.formatServerValue(job.dueDate)}" + if (overdue) " (Overdue)" else "",
        style = MaterialTheme.typography.bodySmall,
        color = if (overdue) TimingOverColor else TextMuted,
        fontWeight = if (overdue) FontWeight.SemiBold else FontWeight.Normal,
    )
}

/**
 * One list row. Selection only changes the border, 3 dp in SelectedBorderColor against a 1 dp
 * outline. The background and badge colors come from rememberJobCardStyle using the status, start
 * time and thresholds, and the surface color is used when it gives no background.
 */
@Composable
private fun JobCard(
    job: VehicleDto,
    isSelected: Boolean,
    thresholds: TimingThresholds,
    isCarDetail: Boolean,
    ticker: ElapsedTicker,
    onClick: () -> Unit,
) {
    // The status is parsed once here and used for both the card style and the pill.
    val status = JobStatus.fromBackendValue(job.status)
    val style = rememberJobCardStyle(status, job.startTime, thresholds, ticker)
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = style.cardBackground ?: MaterialTheme.colorScheme.surface,
        ),
        border = if (isSelected) {
            BorderStroke(3.dp, SelectedBorderColor)
        } else {
            BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        },
    ) {
        Column(modifier = Modifier.padding(Spacing.md), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    job.identifier(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                StatusPill(status, background = style.badgeBackground, badgeColor = style.badgeTextColor)
            }
            // Missing names are dropped, so a job with only a customer shows that name with no
            // separator, and a job with neither shows an empty line.
            Text(
                listOfNotNull(job.customer?.name, job.washType?.name).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
            DueDateText(job)
            // The card shows at most 3 staff; the selected panel lists the full roster instead.
            StaffLine(staffRoster(job.collaborators), maxVisible = 3, contentColor = TextMuted)
            JobTimingIndicator(job.status, job.startTime, job.finishTime, thresholds, isCarDetail, ticker)
        }
    }
}

/**
 * Detail card for the selected job, with its action buttons. Each action button appears only when
 * the job's flag allows it and is disabled while busy, so no second action can be tapped during a
 * submission. Details stays enabled throughout.
 */
@Composable
private fun SelectedJobPanel(
    job: VehicleDto,
    thresholds: TimingThresholds,
    isCarDetail: Boolean,
    ticker: ElapsedTicker,
    busy: Boolean,
    showCancelActions: Boolean,
    onStart: () -> Unit,
    onComplete: () -> Unit,
    onCancel: () -> Unit,
    onRestore: () -> Unit,
    onDetails: () -> Unit,
    modifier: Modifier,
) {
    // verticalScroll comes before padding, so the padding scrolls with the content, and the panel
    // can grow past its share of the screen.
    Column(modifier = modifier.verticalScroll(rememberScrollState()).padding(Spacing.lg)) {
        MiWashCard {
            SectionLabel("Selected Job")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    job.identifier(),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = ActiveJobLabelColor,
                    modifier = Modifier.weight(1f),
                )
                // Unlike the list card, this pill uses its default colors, not the timing-based
                // card style.
                StatusPill(JobStatus.fromBackendValue(job.status))
            }
            Spacer(Modifier.height(Spacing.sm))
            job.customer?.let { Text("Customer: ${it.name}", style = MaterialTheme.typography.bodyMedium) }
            job.washType?.let { Text("Wash type: ${it.name}", style = MaterialTheme.typography.bodyMedium) }
            job.purchaseOrderNumber?.let { Text("PO: $it", style = MaterialTheme.typography.bodyMedium) }
            DueDateText(job)
            Spacer(Modifier.height(Spacing.sm))
            StaffRosterList(staffRoster(job.collaborators))
            JobTimingIndicator(
                job.status, job.startTime, job.finishTime, thresholds, isCarDetail, ticker, large = true,
            )
            Spacer(Modifier.height(Spacing.lg))
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                val full = Modifier.fillMaxWidth()
                // A single button covers both cases: it reads Start when canStart is true and Join
                // otherwise, and both call onStart.
                if (job.canStart || job.canJoin) {
                    Button(onClick = onStart, enabled = !busy, modifier = full) {
                        Text(if (job.canStart) "Start" else "Join")
                    }
                }
                if (job.canComplete) {
                    Button(onClick = onComplete, enabled = !busy, modifier = full) { Text("Complete") }
                }
                // Cancel and Restore are checked separately from each other, so each shows
                // whenever its own job flag and showCancelActions are true.
                if (showCancelActions && job.canCancel) {
                    Button(
                        onClick = onCancel,
                        enabled = !busy,
                        modifier = full,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    ) { Text("Cancel") }
                }
                if (showCancelActions && job.canUncancel) {
                    Button(onClick = onRestore, enabled = !busy, modifier = full) { Text("Restore") }
                }
                // Details ignores busy, so the details screen can be opened while an action is
                // being submitted.
                OutlinedButton(onClick = onDetails, modifier = full) { Text("Details") }
            }
        }
    }
}
