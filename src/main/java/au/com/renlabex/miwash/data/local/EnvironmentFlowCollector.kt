/*
 * Forwards the ENVIRONMENT entry of each Preferences snapshot to the wrapped collector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.ENVIRONMENT

import kotlinx.coroutines.flow.FlowCollector

class EnvironmentFlowCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // No default is applied, so an absent key reaches downstream as null.
        collector.emit(value[ENVIRONMENT])
    }
}
