/*
 * Reads the service-wash over minutes from each Preferences snapshot and forwards it to the
 * wrapped collector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_OVER_MINUTES

import kotlinx.coroutines.flow.FlowCollector

class ServiceWashOverMinutesFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Unlike the seconds readers, an absent key yields 20 rather than 0, so a fresh store
        // reports 20.
        collector.emit(value[SERVICE_WASH_OVER_MINUTES] ?: 20)
    }
}
