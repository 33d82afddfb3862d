/*
 * Maps each Preferences snapshot from the source flow to the stored environment string, possibly
 * null.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnvironmentFlow(private val source: Flow<Preferences>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call wraps its own collector, so the source is collected again every time.
        source.collect(EnvironmentFlowCollector(collector))
    }
}
