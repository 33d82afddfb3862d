/*
 * Request body that carries the acting user id, purchase order number and device id under
 * snake_case JSON keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class LinkOrCreatePurchaseOrderRequest(
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("po_number")      val poNumber: String,
    @SerializedName("device_id")      val deviceId: String
)
