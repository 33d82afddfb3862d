/*
 * Outcome of linking a purchase order: either a possibly null vehicle and purchase order with a
 * created flag, or an error message.
 */
package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.PurchaseOrderDto
import au.com.renlabex.miwash.data.remote.dto.VehicleDto

sealed class LinkPoResult {
    data class Success(
        val vehicle: VehicleDto?,
        val purchaseOrder: PurchaseOrderDto?,
        val created: Boolean
    ) : LinkPoResult()
    data class Error(val message: String) : LinkPoResult()
}
