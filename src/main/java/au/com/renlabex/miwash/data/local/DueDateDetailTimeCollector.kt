package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.Preferences
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalTime

/**
 * [FlowCollector] that emits the due date detail time of day from DataStore
 * [Preferences], falling back to the default due date time.
 */
class DueDateDetailTimeCollector(
    private val collector: FlowCollector<LocalTime>,
) : FlowCollector<Preferences> {

    /**
     * The stored minute of day is converted only when present; if the key is missing, the default
     * due date time is emitted instead. Conversion of out-of-range minutes depends on
     * minuteOfDayToTime.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(
            value[DeviceConfigDataStore.Keys.DUE_DATE_DETAIL_MINUTE_OF_DAY]
                ?.let(::minuteOfDayToTime) ?: WashJobDueDate.DEFAULT_TIME,
        )
}
