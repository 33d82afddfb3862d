/*
 * Forwards the stored site id from each Preferences snapshot and emits null for any snapshot in
 * which no site id has been written.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys
import kotlinx.coroutines.flow.FlowCollector

internal class SiteIdCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Keys.SITE_ID])
    }
}
