/*
 * Builds a confirmation modal for cancelling or restoring a job. The title and body text are
 * worked out first from the pending confirmation's job identifiers, its mode and its hard-delete
 * flag. They are then laid out as a bold title, an explanatory body and a row of two buttons. The
 * composable keeps no state of its own and reports the choice only through the caller's onDismiss
 * and onConfirm.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import au.com.renlabex.miwash.ui.theme.Spacing

@Composable
fun CancelConfirmationDialog(
    pending: PendingCancelConfirmation,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Prefer the stock number, fall back to the licence plate and then
    // to a generic label.
    val identifier = pending.job.stockNumber ?: pending.job.licensePlate
    // Only CANCEL yields Cancel; the other value, UNCANCEL, yields Restore.
    val verb = if (pending.mode == CancelMode.CANCEL) "Cancel" else "Restore"
    val subject = if (identifier == null) "this job" else "$identifier job"
    // For example, stock number S12 in CANCEL mode gives "Cancel S12 job?", while a job with
    // neither stock number nor plate in UNCANCEL mode gives "Restore this job?".
    val title = "$verb $subject?"
    // UNCANCEL is tested first, so the hard-delete flag only changes the text when cancelling.
    val body = if (pending.mode == CancelMode.UNCANCEL) {
        "This job will return to Waiting status and re-enter the normal job queue."
    } else if (pending.isHardDelete) {
        "This job will be cancelled and permanently deleted. " +
            "This action cannot be undone."
    } else {
        "This Car Detail job is still linked to its purchase order. " +
            "Cancelling it will keep the job attached to the PO with " +
            "status Cancelled and an invoice amount of $0.00. You can " +
            "restore it while the PO has not yet been invoiced."
    }

    // The modal and the Keep button both receive onDismiss, so the caller cannot tell those two
    // paths apart.
    MiWashModal(onDismiss = onDismiss) {
        Column(modifier = Modifier.padding(Spacing.xl)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(Spacing.sm))
            Text(
                text = body,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(Spacing.xl))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            ) {
                // Equal weights split the row width evenly between the two buttons after the sm
                // gap.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                ) { Text("Keep") }
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                ) { Text("Confirm") }
            }
        }
    }
}
