/*
 * Declares the device_config Preferences DataStore on Context and converts LocalTime to and from
 * minutes since midnight, so times can be stored as Int.
 */
package au.com.renlabex.miwash.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalTime

internal val Context.deviceConfigDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "device_config",
)

// Values outside the day are clamped to 00:00 .. 23:59.
internal fun minuteOfDayToTime(minuteOfDay: Int): LocalTime =
    LocalTime.ofSecondOfDay(minuteOfDay.coerceIn(0, 1439) * 60L)

/**
 * Seconds and nanoseconds are dropped: 13:45:30 gives 13*60+45 = 825, and minuteOfDayToTime(825)
 * returns 13:45.
 */
internal fun timeToMinuteOfDay(time: LocalTime): Int = time.hour * 60 + time.minute

private const val MAX_THRESHOLD_SECONDS_PART: Int = 59
