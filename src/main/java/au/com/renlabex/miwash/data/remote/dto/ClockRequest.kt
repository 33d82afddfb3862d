/*
 * Clock request sends a PIN, an action and a device id, with optional site id and coordinates.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ClockRequest(
    val pin: String,
    val action: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("site_id") val siteId: Int? = null,
    // Optional geo snapshot
    val latitude: Double? = null,
    val longitude: Double? = null
)
