/*
 * Converts each Preferences snapshot into the restrict-other-roles flag and emits false whenever
 * that key has not been stored in the snapshot.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys
import kotlinx.coroutines.flow.FlowCollector

internal class RestrictOtherRolesCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[Keys.RESTRICT_OTHER_ROLES] ?: false)
    }
}
