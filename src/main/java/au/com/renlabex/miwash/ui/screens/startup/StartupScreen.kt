/*
 * Renders the launch screen and hands off navigation based on two states observed from the view
 * model. The destination state drives a keyed effect that calls one of the two navigation
 * callbacks. The error state switches the bottom of the layout between a spinner and a retry
 * prompt. The screen keeps no state of its own: everything it shows is read from the view model on
 * each recomposition, and the retry button routes straight back to it.
 */
package au.com.renlabex.miwash.ui.screens.startup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import au.com.renlabex.miwash.R
import au.com.renlabex.miwash.ui.theme.Spacing
import au.com.renlabex.miwash.ui.theme.UltraCleanBadgeBackground

/**
 * Startup gate shown at app launch. Shows the logo while the view model decides whether to go
 * to home or to server configuration; if loading the service configuration fails, an error
 * message with a retry button is shown instead of the progress indicator.
 *
 * Navigation happens through the callbacks once a destination has been decided.
 */
@Composable
fun StartupScreen(
    onGoToHome: () -> Unit,
    onGoToServerConfiguration: () -> Unit,
    viewModel: StartupViewModel = hiltViewModel()
) {
    // Each new value triggers recomposition, which lets the keyed effect below see the change.
    val destination by viewModel.destination.collectAsState()
    // Any non-null value counts as a failure, and the value itself is never shown to the user.
    val serviceTypeError by viewModel.serviceTypeError.collectAsState()

    // Keying on destination makes the navigation callback run once per change of value rather than
    // on every recomposition. While the state is Deciding nothing happens and the logo stays up.
    LaunchedEffect(destination) {
        when (destination) {
            StartupDestination.GoToHome -> onGoToHome()
            StartupDestination.GoToServerConfiguration -> onGoToServerConfiguration()
            StartupDestination.Deciding -> Unit
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(color = UltraCleanBadgeBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(Spacing.xxl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The width is 62% of the available column width and the height follows from the
            // ratio, so 200dp wide gives about 96.4dp tall.
            Image(
                painter = painterResource(R.drawable.ucad_logo),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.62f).aspectRatio(UcadLogoAspectRatio),
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(Spacing.lg))
            Text(
                text = "Ultra Clean",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(Modifier.height(Spacing.xxl))

            // The error branch replaces the spinner entirely, so the user sees either progress or
            // a retry prompt, never both.
            if (serviceTypeError != null) {
                Text(
                    text = "Unable to load service configuration. Check your connection and retry.",
                    modifier = Modifier.padding(horizontal = Spacing.lg),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(Spacing.md))
                // Clicks go directly to the view model's retry method, and whatever it does to the
                // error state decides whether the spinner returns.
                Button(onClick = viewModel::retry) { Text("Retry") }
            } else {
                CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp)
            }
        }
    }
}

/** Width/height ratio of the UCAD logo drawable. */
private const val UcadLogoAspectRatio: Float = 2.0745542f
