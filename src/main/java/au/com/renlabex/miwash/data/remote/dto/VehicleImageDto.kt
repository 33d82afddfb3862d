package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Single vehicle image entry: its relative image path and whether it is
 * the thumbnail.
 */
data class VehicleImageDto(
    val id: Int,
    @SerializedName("image_path")   val imagePath: String,
    @SerializedName("is_thumbnail") val isThumbnail: Boolean,
)
