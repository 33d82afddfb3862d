/*
 * Draws a job status as a rounded Material surface that holds the status label, with background
 * and text colours that a caller can override.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * The caller's modifier is applied only to the Surface, so any size or placement it sets acts on
 * the whole pill and not on the inner text.
 */
@Composable
fun StatusPill(
    status: JobStatus,
    modifier: Modifier = Modifier,
    background: Color = status.background,
    badgeColor: Color = status.badgeColor,
) {
    // Pill colours default to the status's own background/badge pair.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.extraLarge,
        color = background,
    ) {
        // The text starts from a fresh Modifier so the caller's modifier is not applied a second
        // time, and its own horizontal and vertical padding sets the pill's inner spacing.
        Text(
            text = status.label,
            modifier = Modifier.padding(horizontal = Spacing.md, vertical = Spacing.xs),
            color = badgeColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
