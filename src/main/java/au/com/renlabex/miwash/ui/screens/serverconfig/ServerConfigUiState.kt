package au.com.renlabex.miwash.ui.screens.serverconfig

import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.remote.dto.SiteDeviceDto
import au.com.renlabex.miwash.data.remote.dto.SiteDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.TimingThresholds
import java.time.LocalTime
import java.time.OffsetDateTime

/**
 * Immutable snapshot of the server-config screen; every field has a default, so a bare instance
 * starts on SELECT_SERVER with nothing selected, not loading and not locked. The getters below are
 * derived on each read and never stored, so they always reflect the current fields. isLocked needs
 * both a lockedUntil timestamp and a positive seconds count, so a stale timestamp with zero
 * seconds left reads as unlocked. environmentLabel treats only the exact string "dev" as
 * Development; null or any other value, including before a selection, shows "Live".
 * isTimingConfigValid is false if either threshold set fails its order rule, even when only one
 * service type is in use. The two due-date column pairs default to offset 0 and
 * WashJobDueDate.DEFAULT_TIME, so an untouched form means same day at that time.
 */
data class ServerConfigUiState(
    val step: ServerConfigStep = ServerConfigStep.SELECT_SERVER,
    /**
     * Which server environment this pad will pair to ("dev" or live).
     * Null until a selection is made.
     */
    val environment: String? = null,
    val deviceId: String = "",
    val pin: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val attemptsRemaining: Int? = null,
    val lockedUntil: OffsetDateTime? = null,

    /**
     * Seconds remaining on the current lockout window. 0 means not locked out.
     */
    val lockoutSecondsRemaining: Long = 0L,
    val sites: List<SiteDto> = emptyList(),

    /**
     * Existing server-side device record for this pad, if there is one.
     */
    val existingDevice: SiteDeviceDto? = null,

    /** Selected service site ID. */
    val selectedSiteId: Int? = null,

    /** Selected service type for this unit. */
    val selectedServiceType: ServiceTypeKey? = null,

    /**
     * Whether other roles are restricted from using this pad.
     */
    val restrictOtherRoles: Boolean = false,

    /** Whether service types are available for the configure form. */
    val serviceTypesReady: Boolean = false,

    /** Most recent service-type loading failure, if any. */
    val serviceTypeError: String? = null,

    /**
     * Timing thresholds for Car Detail. Defaults to
     * [TimingThresholds.CAR_DETAIL_DEFAULT].
     */
    val carDetailThresholds: TimingThresholds = TimingThresholds.CAR_DETAIL_DEFAULT,

    /**
     * Timing thresholds for Service Wash. Defaults to
     * [TimingThresholds.SERVICE_WASH_DEFAULT].
     */
    val serviceWashThresholds: TimingThresholds = TimingThresholds.SERVICE_WASH_DEFAULT,

    /**
     * Whether the admin Home queue shows the Cancel action.
     */
    val showCancelInQueue: Boolean = true,

    /** Car Detail: days added to today (0 = same day, 1 = next day, …). */
    val dueDateDetailOffsetDays: Int = WashJobDueDate.DEFAULT_OFFSET_DAYS,

    /** Car Detail: time of day the due date defaults to. */
    val dueDateDetailTime: LocalTime = WashJobDueDate.DEFAULT_TIME,

    /** Service Wash: mirrors [dueDateDetailOffsetDays] for the SERVICE column. */
    val dueDateServiceOffsetDays: Int = WashJobDueDate.DEFAULT_OFFSET_DAYS,

    /** Service Wash: mirrors [dueDateDetailTime] for the SERVICE column. */
    val dueDateServiceTime: LocalTime = WashJobDueDate.DEFAULT_TIME,

    /**
     * Restrict the calendar to today/future. Default `true`.
     */
    val dueDateRestrictPast: Boolean = true,

    val saveSucceeded: Boolean = false,

    val canCancelFromSelectServer: Boolean = false,
) {
    /**
     * True when a `lockedUntil` timestamp is present and lockout time remains.
     */
    val isLocked: Boolean
        get() = lockedUntil != null && lockoutSecondsRemaining > 0L

    /** Human-readable label for the currently-selected environment. */
    val environmentLabel: String
        get() = if (environment == EnvironmentHolder.DEV) "Development" else "Live"

    /**
     * True only when both threshold sets satisfy their order rules.
     */
    val isTimingConfigValid: Boolean
        get() = carDetailThresholds.isOrderValid && serviceWashThresholds.isOrderValid
}
