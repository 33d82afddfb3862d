/*
 * Wraps the list of vehicle image entries that an images response carries in its data field.
 */
package au.com.renlabex.miwash.data.remote.dto

data class VehicleImagesData(
    val images: List<VehicleImageDto>,
)
