/*
 * Defines each job state with the exact string the backend sends, a display label and fixed
 * colours. The companion parses incoming strings into a state. In the shown code, jobCardStyle
 * reads background, badgeColor and rowBackground as the default card style, and replaces them only
 * for an in-progress job in a near or over timing zone.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.ui.graphics.Color
import au.com.renlabex.miwash.ui.theme.StatusCancelledBackground
import au.com.renlabex.miwash.ui.theme.StatusCancelledBadge
import au.com.renlabex.miwash.ui.theme.StatusCancelledRowBackground
import au.com.renlabex.miwash.ui.theme.StatusCompletedBackground
import au.com.renlabex.miwash.ui.theme.StatusCompletedBadge
import au.com.renlabex.miwash.ui.theme.StatusInProgressBackground
import au.com.renlabex.miwash.ui.theme.StatusInProgressBadge
import au.com.renlabex.miwash.ui.theme.StatusInProgressRowBackground
import au.com.renlabex.miwash.ui.theme.StatusWaitingBackground
import au.com.renlabex.miwash.ui.theme.StatusWaitingBadge
import au.com.renlabex.miwash.ui.theme.StatusWaitingRowBackground

enum class JobStatus(
    val backendValue: String,
    val label: String,
    val background: Color,
    val badgeColor: Color,
    val rowBackground: Color? = null,
) {
    WAITING(
        backendValue = "waiting",
        label = "Waiting",
        background = StatusWaitingBackground,
        badgeColor = StatusWaitingBadge,
        rowBackground = StatusWaitingRowBackground,
    ),
    IN_PROGRESS(
        backendValue = "in_progress",
        label = "In Progress",
        background = StatusInProgressBackground,
        badgeColor = StatusInProgressBadge,
        rowBackground = StatusInProgressRowBackground,
    ),
    /**
     * No rowBackground is given, so this entry gets the null default, and jobCardStyle then yields
     * a null cardBackground for completed cards.
     */
    COMPLETED(
        backendValue = "completed",
        label = "Completed",
        background = StatusCompletedBackground,
        badgeColor = StatusCompletedBadge,
    ),
    CANCELLED(
        backendValue = "cancelled",
        label = "Cancelled",
        background = StatusCancelledBackground,
        badgeColor = StatusCancelledBadge,
        rowBackground = StatusCancelledRowBackground,
    ),
    ;

    companion object {
        fun fromBackendValue(value: String): JobStatus {
            // Matching is exact and case-sensitive, and any unknown value falls back to COMPLETED
            // rather than failing, so "Waiting" or "" both parse as COMPLETED.
            return entries.find { it.backendValue == value } ?: COMPLETED
        }
    }
}
