package au.com.renlabex.miwash.ui.components

import androidx.compose.runtime.State

/**
 * A ticker for elapsed-time display. Holds the monotonic clock reading and the wall-clock /
 * monotonic anchor pair it was sampled with.
 */
data class ElapsedTicker(
    val elapsedRealtimeMillis: State<Long>,
    val anchorWallClockMillis: Long,
    val anchorElapsedRealtimeMillis: Long
)
