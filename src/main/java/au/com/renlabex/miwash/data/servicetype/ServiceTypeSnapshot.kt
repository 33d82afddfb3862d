/*
 * Immutable pair of lookups by key and by id; EMPTY is the cleared state.
 */
package au.com.renlabex.miwash.data.servicetype

internal data class ServiceTypeSnapshot(
    val byKey: Map<ServiceTypeKey, ServiceTypeInfo>,
    val byId: Map<Int, ServiceTypeKey>,
) {
    companion object {
        val EMPTY = ServiceTypeSnapshot(byKey = emptyMap(), byId = emptyMap())
    }
}
