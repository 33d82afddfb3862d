/*
 * Gson maps a clock response body here: user, clock state, site device and location, each
 * nullable.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ClockResponseData(
    val user: ClockUserDto? = null,
    @SerializedName("clock_state") val clockState: ClockStateDto?,
    @SerializedName("site_device") val siteDevice: SiteDeviceDto?,
    val location: ClockLocationResultDto?
)
