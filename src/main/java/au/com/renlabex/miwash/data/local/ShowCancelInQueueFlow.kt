/*
 * Maps a Preferences flow to a Boolean flow via ShowCancelInQueueCollector, so a missing setting
 * reads as true on every snapshot.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowCancelInQueueFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ShowCancelInQueueCollector(collector))
    }
}
