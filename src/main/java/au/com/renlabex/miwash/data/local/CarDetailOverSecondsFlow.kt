/*
 * Maps each Preferences snapshot from the source flow to the car-detail over seconds value.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CarDetailOverSecondsFlow(private val source: Flow<Preferences>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call wraps its own collector, so the source is collected again every time.
        source.collect(CarDetailOverSecondsFlowCollector(collector))
    }
}
