/*
 * Shared card container: a full-width outlined card on the surface colour, whose content is laid
 * out in a padded column.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.renlabex.miwash.ui.theme.Spacing

/** Outlined surface card with the standard inner padding. */
@Composable
fun MiWashCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so every card fills whatever width that
    // modifier leaves.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The padding sits on the inner column, so the outline follows the card edge while the
        // content keeps the standard inset.
        Column(modifier = Modifier.padding(Spacing.lg), content = content)
    }
}
