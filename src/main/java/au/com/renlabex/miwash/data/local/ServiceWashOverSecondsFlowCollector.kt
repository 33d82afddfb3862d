package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that emits the service wash-over seconds from DataStore
 * [Preferences], or 0 when unset.
 */
class ServiceWashOverSecondsFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {

    /**
     * A missing key yields 0 rather than null, so an unset value and an explicitly stored zero
     * look the same downstream.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(
            value[DeviceConfigDataStore.Keys.SERVICE_WASH_OVER_SECONDS]
                ?: 0,
        )
}
