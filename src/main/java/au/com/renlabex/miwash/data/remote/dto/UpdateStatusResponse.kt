/*
 * Status change reply: a message, an optional vehicle and optional per-field error lists.
 */
package au.com.renlabex.miwash.data.remote.dto

data class UpdateStatusResponse(
    val message: String,
    val vehicle: VehicleDto?,
    val errors: Map<String, List<String>>? = null
)
