/*
 * Response envelope for vehicle images: a message, image data that may be null, and an optional
 * map from each key to a list of error strings.
 */
package au.com.renlabex.miwash.data.remote.dto

data class VehicleImagesResponse(
    val message: String,
    val data: VehicleImagesData?,
    val errors: Map<String, List<String>>? = null,
)
