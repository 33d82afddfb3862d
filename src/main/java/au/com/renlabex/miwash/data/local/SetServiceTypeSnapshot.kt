/*
 * Writes a service-type snapshot as five separate keys, tagged with the given environment;
 * clearServiceTypeSnapshot removes the same five keys.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * All five fields are overwritten together, so each call fully replaces the previous snapshot.
 */
internal suspend fun MutablePreferences.setServiceTypeSnapshot(
    environment: String,
    detailId: Int,
    detailName: String,
    serviceId: Int,
    serviceName: String,
) {
    set(DeviceConfigDataStore.Keys.SERVICE_TYPE_SNAPSHOT_ENVIRONMENT, environment)
    set(DeviceConfigDataStore.Keys.SERVICE_TYPE_DETAIL_ID, detailId)
    set(DeviceConfigDataStore.Keys.SERVICE_TYPE_DETAIL_NAME, detailName)
    set(DeviceConfigDataStore.Keys.SERVICE_TYPE_SERVICE_ID, serviceId)
    set(DeviceConfigDataStore.Keys.SERVICE_TYPE_SERVICE_NAME, serviceName)
}
