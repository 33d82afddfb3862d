package au.com.renlabex.miwash.data.remote.dto

/** Response wrapper holding a list of vehicles. */
data class VehicleListResponse(
    val data: List<VehicleDto>,
)
