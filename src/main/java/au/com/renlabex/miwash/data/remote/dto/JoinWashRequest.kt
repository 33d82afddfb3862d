/*
 * Request body for joining a wash, giving the acting user's id and the device id.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class JoinWashRequest(
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("device_id") val deviceId: String
)
