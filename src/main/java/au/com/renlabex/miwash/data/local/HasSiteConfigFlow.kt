/*
 * Turns the Preferences stream into a Boolean stream that is true only while both the environment
 * and the site id are stored.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasSiteConfigFlow(
    private val source: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect(HasSiteConfigCollector(collector))
}
