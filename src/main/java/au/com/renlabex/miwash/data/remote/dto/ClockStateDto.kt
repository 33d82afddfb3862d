/*
 * Carries whether the user is clocked in, any open shift, and whether clocking in or out is
 * allowed.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ClockStateDto(
    @SerializedName("is_clocked_in") val isClockedIn: Boolean,
    @SerializedName("open_shift") val openShift: OpenShiftDto?,
    @SerializedName("can_clock_in") val canClockIn: Boolean,
    @SerializedName("can_clock_out") val canClockOut: Boolean
)
