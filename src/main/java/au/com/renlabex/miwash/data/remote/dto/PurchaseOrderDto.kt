/*
 * Purchase order record whose id and PO number are non-null, while the customer id, label,
 * customer name and stock number may be null.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PurchaseOrderDto(
    val id: Int,
    @SerializedName("po_number")    val poNumber: String,
    val label: String? = null,
    @SerializedName("customer_id")  val customerId: Int?,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("stock_number") val stockNumber: String? = null
)
