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
    val activity = LocalContext.current as? Activity

    fun goHomeClearingStack() {
        navController.navigate("home") {
            // Popping up to the graph itself inclusively empties the back stack (the start
            // destination is already gone once startup has chosen), so "home" becomes the only
            // entry and Back from it leaves the app instead of returning to a finished form.
            popUpTo(navController.graph.id) {
                inclusive = true
            }
        }
    }

    // Route strings here are literal and must match every navigate() call exactly.
    NavHost(navController = navController, startDestination = "startup") {
        composable("startup") {
            StartupScreen(
                onGoToHome = {
                    navController.navigate("home") {
                        // Startup is removed once it has chosen a destination, so Back never
                        // re-runs the startup check.
                        popUpTo("startup") {
                            inclusive = true
                        }
                    }
                },
                onGoToServerConfiguration = {
                    navController.navigate("server_configuration") {
                        popUpTo("startup") {
                            inclusive = true
                        }
                    }
                },
            )
        }
        composable("home") {
            HomeScreen(
                onOpenServerConfiguration = {
                    navController.navigate("server_configuration")
                },
                onOpenDetailWash = { navController.navigate("detail_wash") },
                onOpenServiceWash = { navController.navigate("service_wash") },
            )
        }
        // Reached either from startup, where it is then the only entry and onBack leaves the app,
        // or from home, where onBack returns there.
        composable("server_configuration") {
            ServerConfigurationScreen(
                onSaved = ::goHomeClearingStack,
                onBack = {
                    if (navController.previousBackStackEntry != null) navController.popBackStack() else activity?.finish()
                },
            )
        }
        composable("detail_wash") {
            DetailWashScreen(
                onBack = { navController.popBackStack() },
                onNavigateToAddJob = { navController.navigate("detail_wash_add_job") },
                onNavigateToJobDetails = { vehicleId -> navController.navigate(MiWashDestinations.jobDetails(vehicleId)) },
                onCloseAndGoHome = ::goHomeClearingStack,
            )
        }
        composable("service_wash") {
            ServiceWashScreen(
                onBack = { navController.popBackStack() },
                onNavigateToAddJob = { navController.navigate("service_wash_add_job") },
                onNavigateToJobDetails = { vehicleId -> navController.navigate(MiWashDestinations.jobDetails(vehicleId)) },
                onCloseAndGoHome = ::goHomeClearingStack,
            )
        }
        // Both add-job routes share one screen; only the service type key differs, so each list
        // screen opens the add flow for its own type.
        composable("detail_wash_add_job") {
            AddJobScreen(
                serviceTypeKey = ServiceTypeKey.DETAIL,
                onBack = { navController.popBackStack() },
                onJobCreated = ::goHomeClearingStack,
            )
        }
        composable("service_wash_add_job") {
            AddJobScreen(
                serviceTypeKey = ServiceTypeKey.SERVICE,
                onBack = { navController.popBackStack() },
                onJobCreated = ::goHomeClearingStack,
            )
        }
        // The route pattern must stay in step with the string built by
        // MiWashDestinations.jobDetails, or navigate() finds no destination.
        composable(
            route = "job_details/{vehicleId}",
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
