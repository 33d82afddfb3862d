/*
 * Root composable of the app: it applies the app theme, fills the screen with a surface in the
 * theme's background colour and hosts the navigation graph inside it.
 */
package au.com.renlabex.miwash

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.renlabex.miwash.ui.navigation.MiWashNavHost
import au.com.renlabex.miwash.ui.theme.MiWashTheme

/** The whole app: the theme around the navigation graph. */
@Composable
fun MiWashApp() {
    MiWashTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            MiWashNavHost()
        }
    }
}
