package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalTime

/**
 * [Flow] that maps DataStore [Preferences] to the due date service time of day.
 */
class DueDateServiceTimeFlow(
    private val flow: Flow<Preferences>,
) : Flow<LocalTime> {

    /**
     * Collecting subscribes to the upstream Preferences flow and forwards each snapshot through
     * the collector, emitting one LocalTime per snapshot received.
     */
    override suspend fun collect(collector: FlowCollector<LocalTime>) =
        flow.collect(DueDateServiceTimeCollector(collector))
}
