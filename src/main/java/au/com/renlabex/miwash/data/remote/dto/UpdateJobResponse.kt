/*
 * Job update reply: a message, an optional updated vehicle and optional per-field error lists.
 */
package au.com.renlabex.miwash.data.remote.dto

data class UpdateJobResponse(
    val message: String,
    val data: VehicleDto?,
    val errors: Map<String, List<String>>? = null
)
