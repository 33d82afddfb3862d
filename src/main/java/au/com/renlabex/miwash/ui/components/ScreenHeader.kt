/*
 * Reusable top bar drawn in a solid colour behind the status bar, with an optional back button, a
 * single-line title and caller-supplied actions at the end of one row.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import au.com.renlabex.miwash.ui.theme.MiWashBlue
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * Coloured top bar: a back arrow when [onBack] is given, the title, then [actions] at the end.
 */
@Composable
fun ScreenHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    color: Color = MiWashBlue,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Background comes before statusBarsPadding, so the colour runs up under the status bar while
    // the row's content sits below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color)
            .statusBarsPadding()
            .padding(horizontal = Spacing.sm, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBack no back button is drawn, and the title starts at the left edge.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
        }
        // The title takes all width the other children leave and ends in an ellipsis, so a long
        // title never pushes the actions off the row.
        Text(
            text = title,
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = Spacing.sm),
        )
        // Actions are laid out in the row's scope, so callers can place icons or a badge that sit
        // after the title.
        actions()
    }
}
