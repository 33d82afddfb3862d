/*
 * Holds three operator permission flags, each read from its own snake_case JSON key.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class OperatorPermissionsDto(
    @SerializedName("can_add_job") val canAddJob: Boolean,
    @SerializedName("can_update_job") val canUpdateJob: Boolean,
    @SerializedName("can_edit_vehicle_images") val canEditVehicleImages: Boolean
)
