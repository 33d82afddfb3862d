/*
 * Turns a Preferences flow into an Int flow by routing collection through
 * CarDetailOverMinutesCollector, one value per snapshot with no duplicate filtering.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CarDetailOverMinutesFlow(
    private val flow: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(CarDetailOverMinutesCollector(collector))
    }
}
