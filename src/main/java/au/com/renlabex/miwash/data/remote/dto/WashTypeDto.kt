/*
 * Wash type entry holding an id, a name and the id of its service type, which Gson reads from the
 * JSON field service_type_id.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class WashTypeDto(
    val id: Int,
    val name: String,
    /** Serialized as `service_type_id`. */
    @SerializedName("service_type_id") val serviceTypeId: Int,
)
