/*
 * Maps each stored Preferences snapshot to its allowed service type id and passes null downstream
 * when that key has never been written.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys
import kotlinx.coroutines.flow.FlowCollector

internal class AllowedServiceTypeIdCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Keys.ALLOWED_SERVICE_TYPE_ID])
    }
}
