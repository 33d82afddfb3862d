/*
 * Forwards each Preferences snapshot to the wrapped Int collector as its over-minutes entry,
 * substituting 150 whenever that key is unset.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CarDetailOverMinutesCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[DeviceConfigDataStore.Keys.CAR_DETAIL_OVER_MINUTES] ?: 150,
        )
    }
}
