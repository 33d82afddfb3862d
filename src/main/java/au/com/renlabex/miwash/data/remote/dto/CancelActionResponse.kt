/*
 * Cancel reply: required message; optional outcome, vehicle and purchase order ids, vehicle data,
 * and string-keyed lists of error messages.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CancelActionResponse(
    val message: String,
    val outcome: String? = null,
    @SerializedName("vehicle_id") val vehicleId: Int? = null,
    @SerializedName("purchase_order_id") val purchaseOrderId: Int? = null,
    val vehicle: VehicleDto? = null,
    val errors: Map<String, List<String>>? = null
)
