package au.com.renlabex.miwash.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import au.com.renlabex.miwash.ui.theme.TimingNearBadgeBackground
import au.com.renlabex.miwash.ui.theme.TimingNearBadgeText
import au.com.renlabex.miwash.ui.theme.TimingNearRowBackground
import au.com.renlabex.miwash.ui.theme.TimingOverBadgeBackground
import au.com.renlabex.miwash.ui.theme.TimingOverBadgeText
import au.com.renlabex.miwash.ui.theme.TimingOverRowBackground

/** The colours a single queue card is painted with, resolved from a [JobStatus] and, when
 * the status is in progress, the card's timing zone. */
data class JobCardStyle(
    val cardBackground: Color?,
    val badgeBackground: Color,
    val badgeTextColor: Color
)

/**
 * Pure resolver: decides a card's background, badge background and badge text colour from the job
 * [status] and the card's [timingZone]. [timingZone] only ever overrides colour for an in-progress
 * job:
 *
 * - A non-in-progress job always renders its fixed status colours; [timingZone] is ignored.
 * - An in-progress job whose timing sits within the near band gets the "near" colours.
 * - An in-progress job that has run past the over band gets the "over" colours.
 * - An in-progress job whose zone is [TimingZone.ONTIME] — or whose zone could not be determined
 *   (signalled by a null [timingZone]) — keeps its fixed in-progress status colours.
 */
fun jobCardStyle(
    status: JobStatus,
    timingZone: TimingZone?,
): JobCardStyle {
    val base = JobCardStyle(
        cardBackground = status.rowBackground,
        badgeBackground = status.background,
        badgeTextColor = status.badgeColor,
    )
    /**
     * Non-in-progress statuses return before the zone is examined, so a stale zone can never
     * recolour them.
     */
    if (status != JobStatus.IN_PROGRESS) return base
    return when (timingZone) {
        TimingZone.NEAR -> JobCardStyle(
            cardBackground = TimingNearRowBackground,
            badgeBackground = TimingNearBadgeBackground,
            badgeTextColor = TimingNearBadgeText,
        )
        TimingZone.OVER -> JobCardStyle(
            cardBackground = TimingOverRowBackground,
            badgeBackground = TimingOverBadgeBackground,
            badgeTextColor = TimingOverBadgeText,
        )
        // Null and on-time share the base colours, so a missing start time never paints a card
        // near or over.
        TimingZone.ONTIME, null -> base
    }
}

/**
 * Reactive counterpart to [jobCardStyle]: derives the row's timing zone straight from Compose
 * state, so a card only recomposes when its resolved style actually changes.
 */
@Composable
fun rememberJobCardStyle(
    status: JobStatus,
    startTime: String?,
    thresholds: TimingThresholds,
    ticker: ElapsedTicker,
): JobCardStyle {
    // Parsing runs only when the start string changes, not on every tick; an unparseable or null
    // start yields null, which later leaves the zone undetermined.
    val startEpochMillis = remember(startTime) {
        parseTimestamp(startTime)?.toInstant()?.toEpochMilli()
    }
    // Keys include the ticker so a new anchor pair rebuilds the derived state; the elapsed clock
    // inside it is read as state and needs no key.
    val rowStyle = remember(status, startEpochMillis, thresholds, ticker) {
        derivedStateOf {
            // Zone is only computed for in-progress jobs with a known start, so other statuses
            // never read the ticker inside this derived state.
            val timingZone = if (status == JobStatus.IN_PROGRESS && startEpochMillis != null) {
                timingZoneOf(elapsedSecondsSince(startEpochMillis, ticker), thresholds)
            } else {
                null
            }
            jobCardStyle(status, timingZone)
        }
    }
    // Reading the derived state's value here subscribes this composable to the resolved style
    // only, so a tick that leaves the zone unchanged causes no recomposition.
    return rowStyle.value
}
