/*
 * Stores the environment string under one key, overwriting any earlier value.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setEnvironment(environment: String) {
    set(DeviceConfigDataStore.Keys.ENVIRONMENT, environment)
}
