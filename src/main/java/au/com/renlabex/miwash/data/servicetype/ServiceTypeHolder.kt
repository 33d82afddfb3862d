/*
 * Holds service-type lookups as one snapshot that update or clear replaces whole, so readers never
 * mix maps from different calls; lookups return null until update supplies the key or id.
 */
package au.com.renlabex.miwash.data.servicetype

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ServiceTypeHolder @Inject constructor() {
    @Volatile
    private var snapshot: ServiceTypeSnapshot = ServiceTypeSnapshot.EMPTY

    /**
     * Needs every enum key; the empty snapshot is not ready.
     */
    fun isReady(): Boolean = snapshot.byKey.keys.containsAll(ServiceTypeKey.entries)

    fun idFor(key: ServiceTypeKey): Int? = snapshot.byKey[key]?.id

    fun nameFor(key: ServiceTypeKey): String? = snapshot.byKey[key]?.name

    fun keyForId(id: Int?): ServiceTypeKey? = id?.let { snapshot.byId[it] }

    fun update(entries: List<ServiceTypeInfo>) {
        val byKey = entries.associateBy { it.key }
        val byId = entries.associate { it.id to it.key }
        snapshot = ServiceTypeSnapshot(byKey = byKey, byId = byId)
    }

    fun clear() {
        snapshot = ServiceTypeSnapshot.EMPTY
    }
}
