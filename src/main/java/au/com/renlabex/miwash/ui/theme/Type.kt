/*
 * Builds the app's type scale from Material 3 defaults and changes only the weight of four styles:
 * bold headlines and large titles, and semibold medium titles.
 */
package au.com.renlabex.miwash.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight

/** Material 3 type scale with bolder titles and headlines. */
val MiWashTypography: Typography = Typography().run {
    copy(
        headlineMedium = headlineMedium.copy(fontWeight = FontWeight.Bold),
        headlineSmall = headlineSmall.copy(fontWeight = FontWeight.Bold),
        titleLarge = titleLarge.copy(fontWeight = FontWeight.Bold),
        titleMedium = titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}
