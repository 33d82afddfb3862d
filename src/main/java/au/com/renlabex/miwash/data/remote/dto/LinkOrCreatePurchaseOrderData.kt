/*
 * Result payload holding an optional vehicle, an optional purchase order and a required created
 * flag, read from JSON.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class LinkOrCreatePurchaseOrderData(
    val vehicle: VehicleDto?,
    @SerializedName("purchase_order") val purchaseOrder: PurchaseOrderDto?,
    val created: Boolean
)
