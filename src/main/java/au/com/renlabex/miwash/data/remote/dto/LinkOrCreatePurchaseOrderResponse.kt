/*
 * Response with a message, nullable data and an optional map of error-message lists.
 */
package au.com.renlabex.miwash.data.remote.dto

data class LinkOrCreatePurchaseOrderResponse(
    val message: String,
    val data: LinkOrCreatePurchaseOrderData?,
    val errors: Map<String, List<String>>? = null
)
