/*
 * Pairs a server id and display name with its service-type key.
 */
package au.com.renlabex.miwash.data.servicetype

data class ServiceTypeInfo(
    val id: Int,
    val key: ServiceTypeKey,
    val name: String,
)
