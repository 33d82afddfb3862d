/*
 * Stores the queue cancel-option flag, replacing any previous value.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setShowCancelInQueue(enabled: Boolean) {
    set(DeviceConfigDataStore.Keys.SHOW_CANCEL_IN_QUEUE, enabled)
}
