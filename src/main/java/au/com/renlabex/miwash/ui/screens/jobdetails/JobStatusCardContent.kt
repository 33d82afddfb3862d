/*
 * Fills the job status section of a job details card from one VehicleDto: a status pill mapped
 * from the backend value, who started and completed the job, and both timestamps, with — for each
 * missing value.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.ui.components.JobStatus
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.components.StatusPill

@Composable
internal fun ColumnScope.JobStatusCardContent(job: VehicleDto) {
    SectionLabel("Job Status")
    // The completer's name is shown only when isCompleted() is true; otherwise Completed By reads
    // — even if completedBy is set.
    val completedBy: String? = if (job.isCompleted()) job.completedBy?.name else null
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Status",
            modifier = Modifier.weight(1.0f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        StatusPill(status = JobStatus.fromBackendValue(job.status))
    }
    // Started By is the user of the first collaborator flagged isPrimary. A null list, no primary
    // collaborator, or a primary with no user all give —.
    val primary = job.collaborators?.firstOrNull { it.isPrimary }?.user
    FieldRow("Started By", primary?.name ?: "—")
    FieldRow("Started Time", formatTimestamp(job.startTime))
    FieldRow("Completed By", completedBy ?: "—")
    FieldRow("Completed Time", formatTimestamp(job.finishTime))
}
