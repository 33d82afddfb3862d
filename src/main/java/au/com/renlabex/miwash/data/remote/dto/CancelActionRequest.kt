/*
 * Cancel request body: acting user and device id under snake_case keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CancelActionRequest(
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("device_id") val deviceId: String
)
