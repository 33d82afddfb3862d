/*
 * Full-screen black dialog that pages through a list of image URLs one at a time: a counter and
 * close button on top, the current image loaded by Coil in the middle, and previous and next
 * buttons below. The current page is remembered local state, so the caller only supplies the list,
 * a start index and the dismiss callback. Closing goes through onDismiss from both the close
 * button and the dialog's own dismiss request.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import au.com.renlabex.miwash.ui.theme.Spacing
import coil.compose.AsyncImage

/** Full-screen viewer of [imageUrls], opened at [initialIndex], with previous and next. */
@Composable
fun PhotoViewerDialog(
    imageUrls: List<String>,
    initialIndex: Int,
    onDismiss: () -> Unit,
) {
    // An empty list shows nothing, which also keeps lastIndex of -1 out of the coerceIn below.
    if (imageUrls.isEmpty()) return
    // The start index is clamped once, when first remembered; for example initialIndex 7 with 3
    // URLs opens at index 2, and later changes to initialIndex are not picked up.
    var index by remember { mutableIntStateOf(initialIndex.coerceIn(0, imageUrls.lastIndex)) }
    // Turning off the platform default width lets the dialog cover the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The counter is one-based for display: index 0 of 3 images reads "1 / 3".
                Text("${index + 1} / ${imageUrls.size}", color = Color.White, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
                }
            }
            // The image area takes the height left between the two rows, and ContentScale.Fit
            // shows each photo whole without cropping.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                AsyncImage(
                    model = imageUrls[index],
                    contentDescription = "Photo ${index + 1}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(Spacing.sm),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Each button is disabled at its end of the list, which keeps index within 0 to
                // lastIndex.
                IconButton(onClick = { index-- }, enabled = index > 0) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous photo", tint = Color.White)
                }
                IconButton(onClick = { index++ }, enabled = index < imageUrls.lastIndex) {
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Next photo", tint = Color.White)
                }
            }
        }
    }
}
