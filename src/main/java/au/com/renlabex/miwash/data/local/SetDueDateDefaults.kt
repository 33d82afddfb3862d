package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import java.time.LocalTime

/**
 * Persists the chosen due-date defaults. Times are stored as
 * minutes-of-day.
 */
internal suspend fun MutablePreferences.setDueDateDefaults(
    detailOffsetDays: Int,
    detailTime: LocalTime,
    serviceOffsetDays: Int,
    serviceTime: LocalTime,
    restrictPast: Boolean,
) {
    // Day offsets are clamped to 0..7.
    set(DeviceConfigDataStore.Keys.DUE_DATE_DETAIL_OFFSET_DAYS,  detailOffsetDays.coerceIn(WashJobDueDate.MIN_OFFSET_DAYS, WashJobDueDate.MAX_OFFSET_DAYS))
    set(DeviceConfigDataStore.Keys.DUE_DATE_DETAIL_MINUTE_OF_DAY, timeToMinuteOfDay(detailTime))
    set(DeviceConfigDataStore.Keys.DUE_DATE_SERVICE_OFFSET_DAYS, serviceOffsetDays.coerceIn(WashJobDueDate.MIN_OFFSET_DAYS, WashJobDueDate.MAX_OFFSET_DAYS))
    set(DeviceConfigDataStore.Keys.DUE_DATE_SERVICE_MINUTE_OF_DAY, timeToMinuteOfDay(serviceTime))
    set(DeviceConfigDataStore.Keys.DUE_DATE_RESTRICT_PAST, restrictPast)
}
