package au.com.renlabex.miwash.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** Screens at least this wide (in dp) get the tablet layouts. */
private const val TABLET_MIN_WIDTH_DP = 600

/** True when the window is tablet-wide. */
@Composable
fun isTabletWidth(): Boolean = LocalConfiguration.current.screenWidthDp >= TABLET_MIN_WIDTH_DP

/** True on a tablet held upright: taller than wide, with the shorter side tablet-sized. */
@Composable
fun isTabletPortrait(): Boolean {
    val configuration = LocalConfiguration.current
    // Height is checked too, so a tablet held sideways, wider than tall, does not count as
    // portrait.
    return configuration.screenHeightDp > configuration.screenWidthDp &&
        configuration.screenWidthDp >= TABLET_MIN_WIDTH_DP
}
