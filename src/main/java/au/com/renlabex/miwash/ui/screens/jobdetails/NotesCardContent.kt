/*
 * Draws the notes section of a job: a fixed-height text field bound to a draft the caller owns, a
 * character counter and a save button. Every edit and the save request go back through callbacks.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.theme.Spacing

@Composable
internal fun ColumnScope.NotesCardContent(
    notesDraft: String,
    onNotesChanged: (String) -> Unit,
    canEdit: Boolean,
    onSaveNotesTapped: () -> Unit,
    notesDirty: Boolean,
) {
    SectionLabel("Notes")
    OutlinedTextField(
        value = notesDraft,
        onValueChange = onNotesChanged,
        modifier = Modifier.fillMaxWidth().height(120.dp),
        enabled = canEdit,
    )
    // The counter shows the draft's current length over 500, for example 42/500.
    Text(
        text = "${notesDraft.length}/500",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
    Spacer(modifier = Modifier.height(Spacing.sm))
    // Save needs both edit rights and unsaved changes, so it stays disabled for an unchanged
    // draft.
    Button(
        onClick = onSaveNotesTapped,
        enabled = canEdit && notesDirty,
    ) { Text("Save Notes") }
    // The hint names admins and completed jobs, but whether editing is allowed is decided by the
    // caller through canEdit.
    if (!canEdit) {
        Spacer(modifier = Modifier.height(Spacing.xs))
        Text(
            text = "Only Admins can edit completed jobs.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
