package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.theme.StatusInProgressBadge

/**
 * A modal confirming that an operation succeeded.
 * It presents the outcome of an operation and a set of actions.
 *
 * @param message The main success message to display.
 * @param detailLines Additional informational lines shown below the message.
 * @param onClose Invoked when the secondary button is pressed or the modal is dismissed.
 * @param onCloseAndGoHome Invoked when the primary button is pressed.
 */
@Composable
fun SuccessConfirmationModal(
    message: String,
    detailLines: List<Pair<String, String>> = emptyList(),
    onClose: () -> Unit,
    onCloseAndGoHome: () -> Unit,
) {
    // Dismissing the modal and pressing "Close" share onClose, so callers cannot tell the two
    // apart; only the primary button reaches onCloseAndGoHome.
    MiWashModal(onDismiss = onClose) {
        Column(modifier = Modifier.padding(Spacing.xl), horizontalAlignment = Alignment.CenterHorizontally) {
            SelectedUserBadge()
            Spacer(Modifier.height(Spacing.sm))
            // A null contentDescription makes screen readers skip the icon, so the success state
            // reaches them through the "Success!" text below.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = StatusInProgressBadge,
                modifier = Modifier.height(40.dp),
            )
            Spacer(Modifier.height(Spacing.sm))
            Text("Success!", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(Spacing.xs))
            // Centred to match the column's horizontal alignment, since a long message wraps over
            // several lines.
            Text(message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)

            // The spacer and detail column are emitted only when there are lines, so an empty list
            // leaves no 12dp gap under the message.
            if (detailLines.isNotEmpty()) {
                Spacer(Modifier.height(Spacing.md))
                Column(Modifier.fillMaxWidth()) {
                    // Each pair renders as "label: value" on its own line, in list order;
                    // duplicate labels are shown as repeated lines, not merged.
                    detailLines.forEach { (label, value) ->
                        Text("$label: $value", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // Both buttons fill the width and sit 8dp apart, with the primary action above the
            // secondary one.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm), modifier = Modifier.fillMaxWidth()) {
                // Primary navigation action
                Button(onClick = onCloseAndGoHome, modifier = Modifier.fillMaxWidth()) {
                    Text("Close & Go Home")
                }
                // Secondary action to close modal
                OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                    Text("Close")
                }
            }
        }
    }
}
