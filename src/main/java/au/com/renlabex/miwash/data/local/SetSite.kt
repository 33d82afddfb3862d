/*
 * Writes the site id and name in the same edit, so both are updated together.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setSite(siteId: Int, siteName: String) {
    set(DeviceConfigDataStore.Keys.SITE_ID, siteId)
    set(DeviceConfigDataStore.Keys.SITE_NAME, siteName)
}
