/*
 * PIN login request body that sends the email, PIN and device id.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PinLoginRequest(
    val email: String,
    val pin: String,
    @SerializedName("device_id") val deviceId: String,
    val remember: Boolean = false,
    // Optional human-readable device label.
    @SerializedName("device_name") val deviceName: String? = null
)
