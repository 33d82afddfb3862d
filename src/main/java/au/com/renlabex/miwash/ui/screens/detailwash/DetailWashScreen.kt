/*
 * Gives the detail wash its own entry point onto the shared wash queue screen.
 */
package au.com.renlabex.miwash.ui.screens.detailwash

import androidx.compose.runtime.Composable
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.screens.washqueue.WashQueueScreen
import au.com.renlabex.miwash.ui.theme.MiWashBlue

/** Detail Wash queue. */
@Composable
fun DetailWashScreen(
    onBack: () -> Unit,
    onNavigateToAddJob: () -> Unit,
    onNavigateToJobDetails: (Int) -> Unit,
    onCloseAndGoHome: () -> Unit,
) {
    // Only the service type key and accent colour are fixed here; the four navigation callbacks
    // are forwarded unchanged, so the caller decides where each leads.
    WashQueueScreen(
        serviceTypeKey = ServiceTypeKey.DETAIL,
        accentColor    = MiWashBlue,
        onBack         = onBack,
        onNavigateToAddJob    = onNavigateToAddJob,
        onNavigateToJobDetails = onNavigateToJobDetails,
        onCloseAndGoHome = onCloseAndGoHome,
    )
}
