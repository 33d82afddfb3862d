/*
 * Renders a job's timing state in Compose. A status string selects one of three neutral texts for
 * completed, cancelled or waiting jobs; any other status gets a zone label, an HH:MM:SS elapsed
 * clock and a progress bar. Elapsed time comes from an ElapsedTicker built by
 * rememberElapsedTicker. The ticker pairs one wall-clock reading with a monotonic clock that
 * refreshes each second while the lifecycle is STARTED, and elapsedSecondsSince combines it with
 * the job's parsed start time. timingZoneOf grades those seconds against TimingThresholds, and the
 * resulting zone picks both the label wording and the color.
 */
package au.com.renlabex.miwash.ui.components

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import au.com.renlabex.miwash.ui.theme.TimingNearColor
import au.com.renlabex.miwash.ui.theme.TimingNeutralColor
import au.com.renlabex.miwash.ui.theme.TimingOntimeColor
import au.com.renlabex.miwash.ui.theme.TimingOverColor
import au.com.renlabex.miwash.ui.theme.TimingTrackBackground
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The when is exhaustive over the three zones, and only the wording changes with isCarDetail.
 */
private fun timingZoneLabel(zone: TimingZone, isCarDetail: Boolean) = when (zone) {
    TimingZone.ONTIME -> if (isCarDetail) "Ontime" else "Within Timeframe"
    TimingZone.NEAR -> if (isCarDetail) "Near Time" else "Near Timeframe"
    TimingZone.OVER -> if (isCarDetail) "Overtime" else "Over Timeframe"
}

private fun timingZoneColor(zone: TimingZone) = when (zone) {
    TimingZone.ONTIME -> TimingOntimeColor
    TimingZone.NEAR -> TimingNearColor
    TimingZone.OVER -> TimingOverColor
}

/** Maps elapsed seconds to a timing zone against the thresholds. */
fun timingZoneOf(elapsedSeconds: Long, thresholds: TimingThresholds): TimingZone = when {
    // Boundaries are inclusive: with nearAfterSeconds 600 and overAfterSeconds 900, 600 s is
    // ONTIME, 601 s is NEAR, 900 s is NEAR and 901 s is OVER.
    elapsedSeconds <= thresholds.nearAfterSeconds -> TimingZone.ONTIME
    elapsedSeconds <= thresholds.overAfterSeconds -> TimingZone.NEAR
    else -> TimingZone.OVER
}

/** "Xh Ym" or "Ym". */
private fun formatElapsed(minutesTotal: Long): String {
    // Uses integer division, so 125 minutes gives "2h 5m" and 45 gives "45m"; minutes are not
    // zero-padded.
    val h = minutesTotal / 60
    val m = minutesTotal % 60
    return if (h > 0) "${h}h ${m}m" else "${m}m"
}

/** Parses an ISO-8601 offset timestamp; null for missing, blank or unparseable input. */
fun parseTimestamp(raw: String?): OffsetDateTime? =
    raw?.takeIf { it.isNotBlank() }?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }

/** Ticks once per second while the lifecycle is at least STARTED. */
@Composable
fun rememberElapsedTicker(): ElapsedTicker {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both anchors are read once in the same composition and kept by remember, so they mark the
    // same moment; afterwards only the monotonic clock advances, which means later wall-clock
    // changes do not shift the elapsed time.
    val anchorWallClockMillis = remember { System.currentTimeMillis() }
    val anchorElapsedRealtimeMillis = remember { SystemClock.elapsedRealtime() }
    // Keyed on lifecycleOwner, so a new owner restarts the producer; the initial value equals the
    // anchor, so the first reading adds zero past the anchor.
    val elapsedRealtimeMillis = produceState(initialValue = anchorElapsedRealtimeMillis, lifecycleOwner) {
        // repeatOnLifecycle cancels the loop when the lifecycle falls below STARTED, so no
        // periodic timer fires while the app is in the background.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                // elapsedRealtime is monotonic and counts time spent in deep sleep, so when the
                // loop restarts on returning to STARTED, the value jumps to the true elapsed time
                // instead of resuming from where it paused.
                value = SystemClock.elapsedRealtime()
                delay(1_000)
            }
        }
    }
    // The ticker holds the State object rather than its value, so composables that read
    // elapsedRealtimeMillis.value recompose on each tick while the ticker instance stays the same.
    return remember {
        ElapsedTicker(elapsedRealtimeMillis, anchorWallClockMillis, anchorElapsedRealtimeMillis)
    }
}

/** Elapsed whole seconds since [jobStartEpochMillis], derived from a [ElapsedTicker]'s shared clock. */
fun elapsedSecondsSince(jobStartEpochMillis: Long, ticker: ElapsedTicker): Long {
    // Example: with the anchor wall clock at 10:05:00 and the job started at 10:00:00, this is 300
    // 000 ms; 30 000 ms of ticks later the sum is 330 000 ms, giving 330 seconds. A start after
    // the anchor makes the sum negative, which is clamped to 0.
    val startingElapsedMillis = ticker.anchorWallClockMillis - jobStartEpochMillis
    val sinceAnchorMillis = ticker.elapsedRealtimeMillis.value - ticker.anchorElapsedRealtimeMillis
    return ((startingElapsedMillis + sinceAnchorMillis).coerceAtLeast(0L)) / 1000
}

/**
 * Example: 3725 s gives "01:02:05". Hours are not wrapped at 24, so 100 hours shows "100:00:00".
 */
private fun formatElapsedClock(totalSeconds: Long): String {
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    return "%02d:%02d:%02d".format(h, m, s)
}

/**
 * Live timing for a job row — a zone-colored label and elapsed clock plus a thin progress bar
 * (running), the total duration or "Cancelled" (finished), or "Not started" (waiting).
 * [isCarDetail] picks the zone label wording; [large] picks the text styles and bar height.
 */
@Composable
fun JobTimingIndicator(
    status: String,
    startTime: String?,
    finishTime: String?,
    thresholds: TimingThresholds,
    isCarDetail: Boolean,
    ticker: ElapsedTicker,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    when (status) {
        "completed" -> {
            // If either timestamp is missing or unparseable, a dash is shown. A finish before the
            // start is clamped to "Finished in 0m". toMinutes truncates, so 89 seconds shows as
            // 1m.
            val start = parseTimestamp(startTime)
            val finish = parseTimestamp(finishTime)
            val text = if (start != null && finish != null) {
                "Finished in ${formatElapsed(Duration.between(start, finish).toMinutes().coerceAtLeast(0))}"
            } else {
                "—"
            }
            Text(
                text,
                style = if (large) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                color = TimingNeutralColor,
                modifier = modifier,
            )
        }
        "cancelled" -> Text(
            "Cancelled",
            style = if (large) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = TimingNeutralColor,
            modifier = modifier,
        )
        "waiting" -> Text(
            "Not started",
            style = if (large) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.labelSmall,
            color = TimingNeutralColor,
            modifier = modifier,
        )
        else -> {
            // Re-parsed only when startTime itself changes, not per tick.
            val startEpochMillis = remember(startTime) { parseTimestamp(startTime)?.toInstant()?.toEpochMilli() }
                ?: return
            // An unparseable or missing startTime has already returned, so nothing is drawn for
            // it. This value is recomputed on every recomposition, and reading the ticker's state
            // here subscribes this composable to each tick.
            val elapsedSeconds = elapsedSecondsSince(startEpochMillis, ticker)
            val zone = timingZoneOf(elapsedSeconds, thresholds)
            val color = timingZoneColor(zone)
            val label = timingZoneLabel(zone, isCarDetail)
            // Progress toward the Over boundary, clamped to 0..1.
            val progress = if (thresholds.overAfterSeconds <= 0) 1f
            else (elapsedSeconds.toFloat() / thresholds.overAfterSeconds).coerceIn(0f, 1f)
            // Bar height follows the text size. With 450 s elapsed against an overAfterSeconds of
            // 900, progress is 0.5 and the fill covers half the track.
            val barHeight = if (large) 10.dp else 6.dp

            Column(modifier = modifier) {
                // Giving the label weight(1f) pushes the elapsed clock to the right edge of the
                // row.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        label,
                        style = if (large) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = color,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        "${formatElapsedClock(elapsedSeconds)} elapsed",
                        style = if (large) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Medium,
                        color = color,
                    )
                }
                Spacer(Modifier.height(3.dp))
                // The track spans the full width. RoundedCornerShape(50) means 50 percent corners,
                // so both ends are fully rounded.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(barHeight)
                        .background(TimingTrackBackground, RoundedCornerShape(50)),
                ) {
                    // The fill shares the track's height and shape, and its width is the progress
                    // fraction of the track's width.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress)
                            .height(barHeight)
                            .background(color, RoundedCornerShape(50)),
                    )
                }
            }
        }
    }
}
