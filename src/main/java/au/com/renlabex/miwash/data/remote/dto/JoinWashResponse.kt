package au.com.renlabex.miwash.data.remote.dto

/**
 * Join-wash response. The vehicle may be absent; errors are keyed by field.
 */
data class JoinWashResponse(
    val message: String,
    val vehicle: VehicleDto?,
    val errors: Map<String, List<String>>? = null
)
