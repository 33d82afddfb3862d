package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

/** Result of a job action: the updated vehicle or an error message. */
sealed class JobActionResult {
    /**
     * Holds the vehicle as returned after the action.
     */
    data class Success(val vehicle: VehicleDto) : JobActionResult()
    data class Error(val message: String) : JobActionResult()
}
