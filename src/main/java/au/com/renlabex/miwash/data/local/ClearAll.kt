/*
 * Empties every key in this preferences edit, not only the device-config keys.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.clearAll() = clear()
