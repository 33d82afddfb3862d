/*
 * Forwards each Preferences snapshot to the wrapped Int collector as its near-minutes entry,
 * substituting 120 whenever that key is unset.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CarDetailNearMinutesCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[DeviceConfigDataStore.Keys.CAR_DETAIL_NEAR_MINUTES] ?: 120,
        )
    }
}
