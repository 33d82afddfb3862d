/*
 * Admin PIN check body, sending the device id under a snake_case key and the PIN.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ValidateAdminPinRequest(
    @SerializedName("device_id") val deviceId: String,
    val pin: String
)
