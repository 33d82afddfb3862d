/*
 * Exposes the site name as a Flow<String?>, and each collect call subscribes to the source again
 * through a new SiteNameCollector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SiteNameFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) = source.collect(SiteNameCollector(collector))
}
