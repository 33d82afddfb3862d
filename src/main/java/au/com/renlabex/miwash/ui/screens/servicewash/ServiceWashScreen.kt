/*
 * Shows the service wash queue by reusing the shared WashQueueScreen, with its service type fixed
 * to SERVICE and its accent set to MiWashTeal.
 */
package au.com.renlabex.miwash.ui.screens.servicewash

import androidx.compose.runtime.Composable
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.screens.washqueue.WashQueueScreen
import au.com.renlabex.miwash.ui.theme.MiWashTeal

@Composable
fun ServiceWashScreen(
    onBack: () -> Unit,
    onNavigateToAddJob: () -> Unit,
    onNavigateToJobDetails: (Int) -> Unit,
    onCloseAndGoHome: () -> Unit,
) {
    // All four navigation callbacks pass through unchanged, so the caller decides what each one
    // does.
    WashQueueScreen(
        serviceTypeKey = ServiceTypeKey.SERVICE,
        accentColor = MiWashTeal,
        onBack = onBack,
        onNavigateToAddJob = onNavigateToAddJob,
        onNavigateToJobDetails = onNavigateToJobDetails,
        onCloseAndGoHome = onCloseAndGoHome,
    )
}
