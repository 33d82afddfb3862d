/*
 * Builds the app's navigation graph. It starts at a startup screen that sends the user either to
 * home or to server configuration, and removes itself from the back stack on the way. From home
 * the user can open server configuration or either wash flow. Each wash flow can open its own
 * add-job form or a job-details screen for an integer vehicle id. Every finishing callback (saved,
 * job created, close) goes through goHomeClearingStack, so home becomes the only back-stack entry.
 * A single remembered navController is shared by every callback in the graph.
 */
package au.com.renlabex.miwash.ui.navigation

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.screens.addjob.AddJobScreen
import au.com.renlabex.miwash.ui.screens.detailwash.DetailWashScreen
import au.com.renlabex.miwash.ui.screens.home.HomeScreen
import au.com.renlabex.miwash.ui.screens.jobdetails.JobDetailsScreen
import au.com.renlabex.miwash.ui.screens.serverconfig.ServerConfigurationScreen
import au.com.renlabex.miwash.ui.screens.servicewash.ServiceWashScreen
import au.com.renlabex.miwash.ui.screens.startup.StartupScreen

@Composable
fun MiWashNavHost() {
    val navController = rememberNavController()
    // The safe cast yields null when the context is not an Activity. In that case, Back on server
    // configuration with nothing behind it does nothing.
    val activity = LocalContext.current as? Activity

    // Passed by function reference to every screen's completion callback, so all finished flows
    // land on the same fresh home screen.
    fun goHomeClearingStack() {
        navController.navigate(MiWashDestinations.HOME) {
            // Popping up to the graph itself inclusively empties the back stack (the start
            // destination is already gone once startup has chosen), so "home" becomes the only
            // entry and Back from it leaves the app instead of returning to a finished form.
            popUpTo(navController.graph.id) {
                inclusive = true
            }
        }
    }

    NavHost(navController = navController, startDestination = MiWashDestinations.STARTUP) {
        composable(MiWashDestinations.STARTUP) {
            StartupScreen(
                onGoToHome = {
                    navController.navigate(MiWashDestinations.HOME) {
                        // Removing startup inclusively means Back from home never reruns the
                        // startup decision.
                        popUpTo(MiWashDestinations.STARTUP) {
                            inclusive = true
                        }
                    }
                },
                onGoToServerConfiguration = {
                    navController.navigate(MiWashDestinations.SERVER_CONFIGURATION) {
                        // The same pop applies here, so server configuration reached from startup
                        // has no previous entry. Its onBack relies on that.
                        popUpTo(MiWashDestinations.STARTUP) {
                            inclusive = true
                        }
                    }
                },
            )
        }
        composable(MiWashDestinations.HOME) {
            HomeScreen(
                onOpenServerConfiguration = {
                    navController.navigate(MiWashDestinations.SERVER_CONFIGURATION)
                },
                onOpenDetailWash = { navController.navigate(MiWashDestinations.DETAIL_WASH) },
                onOpenServiceWash = { navController.navigate(MiWashDestinations.SERVICE_WASH) },
            )
        }
        // Reached either from startup, as the first entry, or from home.
        composable(MiWashDestinations.SERVER_CONFIGURATION) {
            // onBack pops when there is a screen behind. Otherwise it finishes the activity rather
            // than leaving the host with nothing to show.
            ServerConfigurationScreen(
                onSaved = ::goHomeClearingStack,
                onBack = {
                    if (navController.previousBackStackEntry != null) navController.popBackStack() else activity?.finish()
                },
            )
        }
        // Back pops to home. Job details and the add-job form are pushed on top, so Back from them
        // returns here.
        composable(MiWashDestinations.DETAIL_WASH) {
            DetailWashScreen(
                onBack = { navController.popBackStack() },
                onNavigateToAddJob = { navController.navigate(MiWashDestinations.DETAIL_WASH_ADD_JOB) },
                onNavigateToJobDetails = { vehicleId -> navController.navigate(MiWashDestinations.jobDetails(vehicleId)) },
                onCloseAndGoHome = ::goHomeClearingStack,
            )
        }
        composable(MiWashDestinations.SERVICE_WASH) {
            ServiceWashScreen(
                onBack = { navController.popBackStack() },
                onNavigateToAddJob = { navController.navigate(MiWashDestinations.SERVICE_WASH_ADD_JOB) },
                onNavigateToJobDetails = { vehicleId -> navController.navigate(MiWashDestinations.jobDetails(vehicleId)) },
                onCloseAndGoHome = ::goHomeClearingStack,
            )
        }
        // Both add-job routes show the same screen and differ only in serviceTypeKey. Each is
        // pushed from its own wash flow, so Back returns to that flow.
        composable(MiWashDestinations.DETAIL_WASH_ADD_JOB) {
            AddJobScreen(
                serviceTypeKey = ServiceTypeKey.DETAIL,
                onBack = { navController.popBackStack() },
                onJobCreated = ::goHomeClearingStack,
            )
        }
        composable(MiWashDestinations.SERVICE_WASH_ADD_JOB) {
            AddJobScreen(
                serviceTypeKey = ServiceTypeKey.SERVICE,
                onBack = { navController.popBackStack() },
                onJobCreated = ::goHomeClearingStack,
            )
        }
        // vehicleId is declared as an Int argument. If the entry carries no arguments, the screen
        // receives 0.
        composable(
            route = MiWashDestinations.JOB_DETAILS,
            arguments = listOf(navArgument("vehicleId") { type = NavType.IntType }),
        ) { backStackEntry ->
            JobDetailsScreen(
                vehicleId = backStackEntry.arguments?.getInt("vehicleId") ?: 0,
                onBack = { navController.popBackStack() },
                onCloseAndGoHome = ::goHomeClearingStack,
            )
        }
    }
}
