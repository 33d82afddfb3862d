/*
 * User attached to a vehicle: user id, primary flag, join time as text and an optional nested
 * user.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VehicleCollaboratorDto(
    @SerializedName("user_id") val userId: Int,
    @SerializedName("is_primary") val isPrimary: Boolean,
    @SerializedName("joined_at") val joinedAt: String?,
    val user: UserDto?
)
