package au.com.renlabex.miwash.ui.components

import androidx.compose.ui.graphics.Color
import au.com.renlabex.miwash.ui.theme.statusCancelledBackground
import au.com.renlabex.miwash.ui.theme.statusCancelledBadge
import au.com.renlabex.miwash.ui.theme.statusCancelledRowBackground
import au.com.renlabex.miwash.ui.theme.statusCompletedBackground
import au.com.renlabex.miwash.ui.theme.statusCompletedBadge
import au.com.renlabex.miwash.ui.theme.statusInProgressBackground
import au.com.renlabex.miwash.ui.theme.statusInProgressBadge
import au.com.renlabex.miwash.ui.theme.statusInProgressRowBackground
import au.com.renlabex.miwash.ui.theme.statusWaitingBackground
import au.com.renlabex.miwash.ui.theme.statusWaitingBadge
import au.com.renlabex.miwash.ui.theme.statusWaitingRowBackground

/**
 * backendValue must be unique per entry, since lookup returns the first match.
 */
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
        background = statusWaitingBackground,
        badgeColor = statusWaitingBadge,
        rowBackground = statusWaitingRowBackground,
    ),
    IN_PROGRESS(
        backendValue = "in_progress",
        label = "In Progress",
        background = statusInProgressBackground,
        badgeColor = statusInProgressBadge,
        rowBackground = statusInProgressRowBackground,
    ),
    /**
     * No row background here, so its card background stays null and jobCardStyle passes that null
     * through unchanged.
     */
    COMPLETED(
        backendValue = "completed",
        label = "Completed",
        background = statusCompletedBackground,
        badgeColor = statusCompletedBadge,
    ),
    CANCELLED(
        backendValue = "cancelled",
        label = "Cancelled",
        background = statusCancelledBackground,
        badgeColor = statusCancelledBadge,
        rowBackground = statusCancelledRowBackground,
    ),
    ;

    companion object {
        fun fromBackendValue(value: String): JobStatus {
            // Any unrecognised backend value, including an empty string, falls back to COMPLETED
            // rather than throwing.
            return entries.find { it.backendValue == value } ?: COMPLETED
        }
    }
}
