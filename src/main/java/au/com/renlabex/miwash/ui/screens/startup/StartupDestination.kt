/*
 * Launch routing states, where Deciding holds until a target is chosen.
 */
package au.com.renlabex.miwash.ui.screens.startup

sealed class StartupDestination {
    object Deciding : StartupDestination()
    object GoToHome : StartupDestination()
    object GoToServerConfiguration : StartupDestination()
}
