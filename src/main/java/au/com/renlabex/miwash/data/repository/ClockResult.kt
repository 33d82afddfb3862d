/*
 * Models each outcome of a clock attempt as a sealed hierarchy, so an exhaustive when over
 * ClockResult must handle success plus five failure cases.
 */
package au.com.renlabex.miwash.data.repository

sealed class ClockResult {
    data class Success(
        val userId: Int?,
        val userName: String?,
        val isClockedIn: Boolean,
        val locationFlagged: Boolean,
        val locationMessage: String?
    ) : ClockResult()
    /**
     * The remaining attempt count is nullable, so it may be absent.
     */
    data class WrongPin(val attemptsRemaining: Int?) : ClockResult()
    data class AlreadyClockedIn(val userId: Int, val userName: String) : ClockResult()
    data class GeoBlocked(val message: String) : ClockResult()
    /** PIN locked; lockedUntilIso is the unlock time, if known. */
    data class Locked(val lockedUntilIso: String?) : ClockResult()
    data class Error(val message: String) : ClockResult()
}
