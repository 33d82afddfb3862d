/*
 * Fixed spacing steps from 4 to 32 dp, each a multiple of 4.
 */
package au.com.renlabex.miwash.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale.
 */
object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp
}
