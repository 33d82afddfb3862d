/*
 * Writes all eight timing thresholds, minutes and seconds for near and over on car detail and
 * service wash, into one MutablePreferences. Because it is a suspend (MutablePreferences) -> Unit,
 * an instance can be handed to a DataStore edit as its transform. Once it has run, every key is
 * present, so the readers' fallbacks (0 for seconds, 20 for service-wash over minutes) no longer
 * apply.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.CAR_DETAIL_NEAR_MINUTES
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.CAR_DETAIL_NEAR_SECONDS
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.CAR_DETAIL_OVER_MINUTES
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.CAR_DETAIL_OVER_SECONDS
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_NEAR_MINUTES
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_NEAR_SECONDS
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_OVER_MINUTES
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore.Keys.SERVICE_WASH_OVER_SECONDS

/**
 * The eight values are fixed at construction, so invoking the same instance again writes identical
 * values.
 */
internal class SetTimingThresholdsAction(
    private val carDetailNearMinutes: Int,
    private val carDetailOverMinutes: Int,
    private val serviceWashNearMinutes: Int,
    private val serviceWashOverMinutes: Int,
    private val carDetailNearSeconds: Int,
    private val carDetailOverSeconds: Int,
    private val serviceWashNearSeconds: Int,
    private val serviceWashOverSeconds: Int,
) : suspend (MutablePreferences) -> Unit {

    /**
     * No key is read first; each assignment replaces whatever the key held, so the prior contents
     * never affect the result.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[CAR_DETAIL_NEAR_MINUTES] = carDetailNearMinutes
        preferences[CAR_DETAIL_OVER_MINUTES] = carDetailOverMinutes
        preferences[SERVICE_WASH_NEAR_MINUTES] = serviceWashNearMinutes
        preferences[SERVICE_WASH_OVER_MINUTES] = serviceWashOverMinutes
        // Seconds are stored clamped to 0..59; minutes are stored as given.
        preferences[CAR_DETAIL_NEAR_SECONDS] = carDetailNearSeconds.coerceIn(0, 59)
        // For example, 75 is stored as 59 and -5 as 0, so CarDetailOverSecondsFlow then emits 59
        // or 0.
        preferences[CAR_DETAIL_OVER_SECONDS] = carDetailOverSeconds.coerceIn(0, 59)
        preferences[SERVICE_WASH_NEAR_SECONDS] = serviceWashNearSeconds.coerceIn(0, 59)
        preferences[SERVICE_WASH_OVER_SECONDS] = serviceWashOverSeconds.coerceIn(0, 59)
    }
}
