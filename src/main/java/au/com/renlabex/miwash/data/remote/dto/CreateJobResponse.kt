/*
 * Job creation reply with a message, vehicle data and error lists keyed by field name.
 */
package au.com.renlabex.miwash.data.remote.dto

data class CreateJobResponse(
    val message: String,
    val data: VehicleDto?,
    val errors: Map<String, List<String>>? = null
)
