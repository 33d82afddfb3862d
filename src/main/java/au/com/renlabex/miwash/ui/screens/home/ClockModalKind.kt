/*
 * Distinguishes a standard clock modal from a quick one opened from a tile.
 */
package au.com.renlabex.miwash.ui.screens.home

enum class ClockModalKind { STANDARD, QUICK_FROM_TILE }
