/*
 * Lists a job's vehicle, customer, wash type and source fields, with — for each missing value, and
 * ends with the due-date picker and its messages. WashJobDueDate parses the due date from the
 * server string. Edits and picker messages go back through onDueDateChanged and onDueDateMessage.
 * The error and notice texts are passed in, so the caller decides when they appear.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.ui.components.DueDateField
import au.com.renlabex.miwash.ui.components.SectionLabel
import java.time.LocalDateTime

@Composable
internal fun ColumnScope.VehicleInfoCardContent(
    job: VehicleDto,
    isDetailWash: Boolean,
    canEdit: Boolean,
    allowWeekends: Boolean,
    restrictPastDueDate: Boolean,
    onDueDateChanged: (LocalDateTime) -> Unit,
    onDueDateMessage: (String?) -> Unit,
    dueDateError: String?,
    dueDateNotice: String?,
) {
    SectionLabel("Vehicle Information")
    FieldRow("License Plate", job.licensePlate ?: "—")
    FieldRow("Stock Number", job.stockNumber ?: "—")
    StackedFieldRow("Customer", job.customer?.name ?: "—")
    FieldRow("Wash Type", job.washType?.name ?: "—")
    // Purchase orders belong to Car Detail jobs only.
    if (isDetailWash) FieldRow("PO Number", job.purchaseOrderNumber ?: "—")
    FieldRow("Created By", job.creator?.name ?: "—")
    StackedFieldRow("Job Source", job.jobSourceTracking?.display ?: "—")
    // The picker is disabled without edit rights; allowWeekends and restrictPast go to
    // DueDateField unchanged.
    DueDateField(
        value = WashJobDueDate.parseServerValue(job.dueDate),
        allowWeekends = allowWeekends,
        restrictPast = restrictPastDueDate,
        enabled = canEdit,
        onDueDateChanged = onDueDateChanged,
        onDueDateMessage = onDueDateMessage,
        modifier = Modifier.fillMaxWidth(),
    )
    // The error and the notice can both show at once, the error first and in the error colour.
    dueDateError?.let {
        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
    }
    dueDateNotice?.let {
        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}
