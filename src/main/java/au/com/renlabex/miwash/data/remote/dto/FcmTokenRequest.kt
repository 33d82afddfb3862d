package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for registering the device's FCM token.
 */
data class FcmTokenRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String
)
