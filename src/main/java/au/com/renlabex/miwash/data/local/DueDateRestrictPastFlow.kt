/*
 * Wraps a Preferences flow so that collectors receive only the due date restrict-past flag, which
 * DueDateRestrictPastCollector computes for each snapshot.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DueDateRestrictPastFlow(
    private val source: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect(DueDateRestrictPastCollector(collector))
}
