package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys
import kotlinx.coroutines.flow.FlowCollector

internal class HasSiteConfigCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    /**
     * Either key missing gives false; the stored values themselves are never inspected, only their
     * presence.
     */
    override suspend fun emit(value: Preferences) {
        // Configured only once both the environment and the site have been stored
        collector.emit(
            value[Keys.ENVIRONMENT] != null &&
                value[Keys.SITE_ID] != null,
        )
    }
}
