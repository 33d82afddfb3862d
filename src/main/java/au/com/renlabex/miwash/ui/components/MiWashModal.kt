/*
 * Wraps any content in a platform dialog on a rounded surface no wider than 520 dp.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/** Dialog holding [content] on a rounded surface; [onDismiss] runs on a tap outside or Back. */
@Composable
fun MiWashModal(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        // widthIn only caps the width; narrower content keeps its own size, and closing is left
        // wholly to the caller's onDismiss.
        Surface(
            modifier = Modifier.widthIn(max = 520.dp),
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Box { content() }
        }
    }
}
