/*
 * Narrows a Preferences flow to the site id by handing each collect call to a new SiteIdCollector
 * that wraps the caller's collector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SiteIdFlow(
    private val source: Flow<Preferences>,
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) = source.collect(SiteIdCollector(collector))
}
