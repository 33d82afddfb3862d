/*
 * Forwards each Preferences snapshot to the wrapped Boolean collector, emitting true when the
 * show-cancel-in-queue key has never been written.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ShowCancelInQueueCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DeviceConfigDataStore.Keys.SHOW_CANCEL_IN_QUEUE] ?: true)
    }
}
