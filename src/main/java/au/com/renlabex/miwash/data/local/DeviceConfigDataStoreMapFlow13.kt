package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] that maps DataStore [Preferences] to an integer setting.
 */
class DeviceConfigDataStoreMapFlow13(
    private val flow: Flow<Preferences>,
) : Flow<Int> {

    /**
     * Each collection wraps the downstream collector in a new mapping collector, so every upstream
     * Preferences emission yields exactly one Int, with no caching.
     */
    override suspend fun collect(collector: FlowCollector<Int>) =
        flow.collect(DeviceConfigDataStoreMapCollector13(collector))
}
