/*
 * Declares the app's fixed palette as top-level Compose colors, written as ARGB hex with a fully
 * opaque 0xFF alpha byte, plus two gradient brushes built from them. Many colors come in light and
 * dark pairs, such as SurfaceCanvas and SurfaceCanvasDark, and the theme file passes these into
 * its two Material color schemes.
 */
package au.com.renlabex.miwash.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Brand
val MiWashBlue = Color(0xFF1565C0)
val MiWashBlueLight = Color(0xFF4C92E8)
val MiWashNavy = Color(0xFF0D1B4C)
val MiWashTeal = Color(0xFF00ACC1)
val MiWashTealLight = Color(0xFF5EE4F0)

// Surfaces
val SurfaceCanvas = Color(0xFFF4F6FB)
/**
 * The Dark variants in this file feed only the dark scheme; their light partners feed the light
 * scheme.
 */
val SurfaceCanvasDark = Color(0xFF10131C)
val SurfaceCard = Color(0xFFFFFFFF)
val SurfaceCardDark = Color(0xFF1A1E2A)

// Outlines
val OutlineSubtle = Color(0xFFE1E5F0)
val OutlineSubtleDark = Color(0xFF2E3444)

// Text roles
val TextMuted = Color(0xFF5B6478)
val TextMutedDark = Color(0xFFA6ADBE)

// Status
val StatusWaitingBackground = Color(0xFFD6E9FB)
/**
 * Each status has a Background and a Badge color, so the two can be drawn together as a chip.
 */
val StatusWaitingBadge = Color(0xFF14508C)
val StatusInProgressBackground = Color(0xFFDFF5E1)
val StatusInProgressBadge = Color(0xFF1E8E3E)
val StatusCompletedBackground = Color(0xFFECECEC)
val StatusCompletedBadge = Color(0xFF1A3B8B)
val StatusCancelledBackground = Color(0xFFFBE1E1)
val StatusCancelledBadge = Color(0xFFB3261E)
/**
 * Row tints exist for the waiting, in-progress and cancelled statuses, but none is declared for
 * completed.
 */
val StatusWaitingRowBackground = Color(0xFFEFF6FE)
val StatusInProgressRowBackground = Color(0xFFF0FAF1)
val StatusCancelledRowBackground = Color(0xFFFDF2F2)

// Timing variance
val TimingNearRowBackground = Color(0xFFFFF9EB)
val TimingNearBadgeBackground = Color(0xFFFFF0C2)
val TimingNearBadgeText = Color(0xFF8A6100)
val TimingOverRowBackground = Color(0xFFFDEAE7)
val TimingOverBadgeBackground = Color(0xFFF9D6D3)
val TimingOverBadgeText = Color(0xFF8C1D18)
/**
 * This has the same ARGB value as StatusCancelledBadge and the light scheme's error color, so
 * changing one does not change the others.
 */
val TintedRowErrorColor = Color(0xFFB3261E)

// Misc accents
val AddJobButtonColor = Color(0xFF2E7D32)
val SelectedUserBackground = Color(0xFFDCF5DC)
val SelectedClockedInBackground = Color(0xFFB8E8BA)
val ClockedInUserCardBackground = Color(0xFFD6EAF8)
val SelectedIconTint = Color(0xFFFFEB3B)
val SelectedIconBackground = Color(0xFF1B5E20)
val SelectedBorderColor = Color(0xFF00E676)
val ActiveJobLabelColor = Color(0xFF1A3B8B)
val TimingOntimeColor = Color(0xFF1E8E3E)
val TimingNearColor = Color(0xFFC79100)
val TimingOverColor = Color(0xFFC62828)
val TimingNeutralColor = Color(0xFF8A93A3)
val TimingTrackBackground = Color(0xFFE4E8EF)

// Gradients
val MiWashHeroBrush: Brush = Brush.linearGradient(colors = listOf(MiWashBlue, MiWashNavy))
val MiWashTealAccentBrush: Brush = Brush.linearGradient(colors = listOf(MiWashTeal, MiWashTealLight))

// "Ultra Clean" badge
val UltraCleanBadgeBackground = Color(0xFF12140C)
val UltraCleanGreen = Color(0xFF9EC726)
/**
 * copy keeps UltraCleanGreen's RGB and sets opacity to 40%, so this border always tracks that
 * green.
 */
val UltraCleanBadgeBorder = UltraCleanGreen.copy(alpha = 0.40f)
