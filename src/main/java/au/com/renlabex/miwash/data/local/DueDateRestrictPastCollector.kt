/*
 * Turns each Preferences snapshot into the due date restrict-past flag, which defaults to true
 * whenever the key is absent from the snapshot.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys
import kotlinx.coroutines.flow.FlowCollector

internal class DueDateRestrictPastCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Keys.DUE_DATE_RESTRICT_PAST] ?: true)
    }
}
