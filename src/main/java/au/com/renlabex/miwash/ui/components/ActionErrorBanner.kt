/*
 * Shows a failure message as a full-width strip in the theme's error-container colours.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.renlabex.miwash.ui.theme.Spacing

/** Full-width banner telling that the last action failed. */
@Composable
fun ActionErrorBanner(message: String, modifier: Modifier = Modifier) {
    // Background is applied before padding, so the colour fills the whole strip around the text; a
    // message holding line breaks shows as several lines.
    Text(
        text = message,
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = Spacing.lg, vertical = Spacing.md),
    )
}
