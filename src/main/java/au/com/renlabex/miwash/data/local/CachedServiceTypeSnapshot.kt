/*
 * Pairs a detail and a service, each by id and name, for one environment.
 */
package au.com.renlabex.miwash.data.local

data class CachedServiceTypeSnapshot(
    val environment: String,
    val detailId: Int,
    val detailName: String,
    val serviceId: Int,
    val serviceName: String,
)
