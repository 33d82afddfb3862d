package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Source-tracking breakdown for a job; every field is optional.
 */
data class JobSourceTrackingDto(
    val type: String? = null,
    val method: String? = null,
    @SerializedName("type_label") val typeLabel: String? = null,
    @SerializedName("method_label") val methodLabel: String? = null,
    val name: String? = null,
    val email: String? = null,
    val display: String? = null
)
