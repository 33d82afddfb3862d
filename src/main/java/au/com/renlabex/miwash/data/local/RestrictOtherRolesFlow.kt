/*
 * Presents the restrict-other-roles flag as a Flow<Boolean>, and each collect call subscribes to
 * the source through a new RestrictOtherRolesCollector.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RestrictOtherRolesFlow(
    private val source: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect(RestrictOtherRolesCollector(collector))
}
