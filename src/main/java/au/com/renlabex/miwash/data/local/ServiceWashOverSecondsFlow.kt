package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] that maps DataStore [Preferences] to the service wash-over seconds.
 */
class ServiceWashOverSecondsFlow(
    private val flow: Flow<Preferences>,
) : Flow<Int> {

    /**
     * Collecting subscribes to the upstream Preferences flow and forwards each snapshot through
     * the collector, emitting one Int per snapshot received.
     */
    override suspend fun collect(collector: FlowCollector<Int>) =
        flow.collect(ServiceWashOverSecondsFlowCollector(collector))
}
