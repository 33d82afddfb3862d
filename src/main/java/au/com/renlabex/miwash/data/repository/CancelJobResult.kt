/*
 * Outcomes of cancelling a job: cancelled or restored with the vehicle, deleted with optional IDs,
 * or an error message.
 */
package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

sealed class CancelJobResult {
    data class Cancelled(val vehicle: VehicleDto) : CancelJobResult()
    data class Restored(val vehicle: VehicleDto) : CancelJobResult()
    data class Deleted(val vehicleId: Int?, val purchaseOrderId: Int?) : CancelJobResult()
    data class Error(val message: String) : CancelJobResult()
}
