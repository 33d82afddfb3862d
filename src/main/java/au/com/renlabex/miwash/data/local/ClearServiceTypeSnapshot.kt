/*
 * Removes the five keys that setServiceTypeSnapshot writes, environment included, so no part of
 * the snapshot remains.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Drops the cached service-type snapshot.
 */
internal suspend fun MutablePreferences.clearServiceTypeSnapshot() {
    // Removing an absent key does nothing, so clearing twice is harmless.
    remove(DeviceConfigDataStore.Keys.SERVICE_TYPE_SNAPSHOT_ENVIRONMENT)
    remove(DeviceConfigDataStore.Keys.SERVICE_TYPE_DETAIL_ID)
    remove(DeviceConfigDataStore.Keys.SERVICE_TYPE_DETAIL_NAME)
    remove(DeviceConfigDataStore.Keys.SERVICE_TYPE_SERVICE_ID)
    remove(DeviceConfigDataStore.Keys.SERVICE_TYPE_SERVICE_NAME)
}
