/*
 * Request body sending a device id, pin and site id, with Gson writing the snake_case keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Service type and FCM token default to null, and the restrict-other-roles flag defaults to false.
 */
data class ConfigureDeviceRequest(
    @SerializedName("device_id") val deviceId: String,
    val pin: String,
    @SerializedName("site_id") val siteId: Int,
    @SerializedName("service_type_id") val serviceTypeId: Int? = null,
    @SerializedName("restrict_other_roles") val restrictOtherRoles: Boolean = false,
    @SerializedName("fcm_token") val fcmToken: String? = null
)
