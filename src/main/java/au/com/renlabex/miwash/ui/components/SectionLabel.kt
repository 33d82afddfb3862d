/*
 * Bold, primary-coloured small title that heads a card or form section, with spacing below it.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import au.com.renlabex.miwash.ui.theme.Spacing

/** Heading of a card or form section. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    // The bottom padding is added after the caller's modifier, so it always separates the label
    // from the content beneath.
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        modifier = modifier.padding(bottom = Spacing.sm),
    )
}
