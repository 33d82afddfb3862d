package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.SiteDeviceDto
import au.com.renlabex.miwash.data.remote.dto.SiteDto

// ============================================================
// Admin Mode PIN — result of verifying an admin PIN
// ============================================================

sealed class AdminPinResult {
    /** PIN accepted.
     *  - `sites`           — the available sites
     *  - `existingDevice`  — current device row, or null if unregistered */
    data class Success(
        val sites: List<SiteDto>,
        val existingDevice: SiteDeviceDto?,
    ) : AdminPinResult()

    /** Admin PIN has been configured. */
    object Configured : AdminPinResult()

    /** Wrong PIN, with the number of attempts remaining if known. */
    data class IncorrectPin(val attemptsRemaining: Int?) : AdminPinResult()

    /** PIN entry locked. `lockedUntilIso` is an ISO 8601 string, if known. */
    data class Locked(val lockedUntilIso: String?) : AdminPinResult()

    /**
     * Failure not covered by the other cases, such as a network or server error, carrying a
     * message for display. Callers matching on AdminPinResult must handle Success, Configured,
     * IncorrectPin, Locked and Error, since the sealed class allows no other subtypes.
     */
    data class Error(val message: String) : AdminPinResult()
}
