/*
 * Request body naming the acting user, the device and the list of image ids to delete, using
 * snake_case keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeleteImagesRequest(
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("image_ids") val imageIds: List<Int>
)
