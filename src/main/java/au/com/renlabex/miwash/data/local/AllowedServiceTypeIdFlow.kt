/*
 * Exposes the allowed service type id as a Flow<Int?> by routing every Preferences emission from
 * the source through AllowedServiceTypeIdCollector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AllowedServiceTypeIdFlow(
    private val source: Flow<Preferences>,
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) = source.collect(AllowedServiceTypeIdCollector(collector))
}
