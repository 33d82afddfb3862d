/*
 * Status change body: the new status plus the acting user and device ids under snake_case keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateStatusRequest(
    val status: String,
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("device_id") val deviceId: String
)
