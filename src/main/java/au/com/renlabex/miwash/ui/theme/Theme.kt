/*
 * Builds a light and a dark Material 3 color scheme from the palette constants, plus one rounded
 * shape set. MiWashTheme wraps content in MaterialTheme using one of those schemes, those shapes
 * and MiWashTypography. By default it picks the scheme from the system dark-mode setting, read
 * when the composable runs.
 */
package au.com.renlabex.miwash.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Roles not set here, such as the error and tertiary containers, keep the defaults from
 * lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = MiWashBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE9FB),
    onPrimaryContainer = MiWashNavy,
    secondary = MiWashTeal,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD3F3F7),
    onSecondaryContainer = Color(0xFF00363D),
    tertiary = MiWashNavy,
    background = SurfaceCanvas,
    onBackground = MiWashNavy,
    surface = SurfaceCard,
    onSurface = MiWashNavy,
    surfaceVariant = Color(0xFFEDF0F8),
    onSurfaceVariant = TextMuted,
    error = Color(0xFFB3261E),
    outline = Color(0xFFC7CEDD),
    outlineVariant = OutlineSubtle,
)

/**
 * Error and secondaryContainer are not set here, so they take darkColorScheme defaults rather than
 * the values in the light scheme.
 */
private val DarkColors = darkColorScheme(
    primary = MiWashBlueLight,
    onPrimary = Color(0xFF00325B),
    primaryContainer = Color(0xFF0D3D75),
    onPrimaryContainer = Color(0xFFDCE9FB),
    secondary = MiWashTealLight,
    onSecondary = Color(0xFF00363D),
    tertiary = MiWashTealLight,
    background = SurfaceCanvasDark,
    onBackground = Color(0xFFE3E6F0),
    surface = SurfaceCardDark,
    onSurface = Color(0xFFE3E6F0),
    surfaceVariant = Color(0xFF232838),
    onSurfaceVariant = TextMutedDark,
    outline = Color(0xFF444C60),
    outlineVariant = OutlineSubtleDark,
)

/**
 * Corner radii rise from 6 dp to 24 dp across the five Material shape sizes.
 */
private val MiWashShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

@Composable
fun MiWashTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Both schemes are private vals created once, so switching between them on recomposition only
    // swaps a reference.
    val colors = if (darkTheme) DarkColors else LightColors
    MaterialTheme(
        colorScheme = colors,
        shapes = MiWashShapes,
        typography = MiWashTypography,
        content = content,
    )
}
