/*
 * Holds the home screen's state as one immutable value: the site header, the user list and its
 * load status, and the clock modal with PIN entry and lockout. It also carries a geo dialog
 * message and a pending navigation target, and the getters below are recomputed from these fields
 * on every read.
 */
package au.com.renlabex.miwash.ui.screens.home

import au.com.renlabex.miwash.data.remote.dto.SiteUserDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import java.time.OffsetDateTime

data class HomeUiState(
    // Site header
    val siteName: String = "",
    val allowedServiceType: ServiceTypeKey? = null,

    // Users
    val users: List<SiteUserDto> = emptyList(),
    val selectedUserId: Int? = null,
    val isLoadingUsers: Boolean = true,
    val loadError: String? = null,
    // Clock modal
    val clockModalUser: SiteUserDto? = null,
    val clockModalKind: ClockModalKind = ClockModalKind.STANDARD,
    val quickClockInTarget: ServiceTypeKey? = null,
    val pin: String = "",
    val pinError: String? = null,
    val lockedUntil: OffsetDateTime? = null,
    val lockoutSecondsRemaining: Long = 0L,
    val isSubmittingPin: Boolean = false,

    /** Non-null when the geo dialog should show. */
    val geoDialogMessage: String? = null,

    /** Pending navigation target. */
    val navigateTo: ServiceTypeKey? = null,
) {
    val clockedInCount: Int get() = users.count { it.isClockedIn }
    val isClockModalOpen: Boolean get() = clockModalUser != null
    /**
     * Being locked needs both a lock end time and seconds left, so a countdown at 0 unlocks even
     * while lockedUntil is still set.
     */
    val isLocked: Boolean get() = lockedUntil != null && lockoutSecondsRemaining > 0L
}
