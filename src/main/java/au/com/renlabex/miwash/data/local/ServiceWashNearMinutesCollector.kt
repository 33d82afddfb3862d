/*
 * Forwards each Preferences snapshot to the wrapped Int collector as its service-wash near value,
 * substituting 15 whenever that key is unset.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ServiceWashNearMinutesCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[DeviceConfigDataStore.Keys.SERVICE_WASH_NEAR_MINUTES] ?: 15,
        )
    }
}
