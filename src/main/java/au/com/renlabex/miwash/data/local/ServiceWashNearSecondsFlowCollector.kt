/*
 * Reads the service-wash near seconds from each Preferences snapshot and forwards it to the
 * wrapped collector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_NEAR_SECONDS

import kotlinx.coroutines.flow.FlowCollector

class ServiceWashNearSecondsFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key yields 0, so downstream always receives an Int, never null.
        collector.emit(value[SERVICE_WASH_NEAR_SECONDS] ?: 0)
    }
}
