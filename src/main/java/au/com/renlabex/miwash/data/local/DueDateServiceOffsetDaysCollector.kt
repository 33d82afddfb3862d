package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that emits the due date service offset days from DataStore
 * [Preferences], or 0 when unset.
 */
class DueDateServiceOffsetDaysCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {

    /**
     * A missing key emits 0, so downstream cannot tell an unset offset apart from a stored offset
     * of zero days.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(
            value[DeviceConfigDataStore.Keys.DUE_DATE_SERVICE_OFFSET_DAYS]
                ?: WashJobDueDate.DEFAULT_OFFSET_DAYS,
        )
}
