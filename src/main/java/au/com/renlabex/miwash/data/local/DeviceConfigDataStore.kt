/*
 * Persists a device's setup in one Preferences DataStore and exposes each setting as a Flow mapped
 * from the store's data stream, putting in a default wherever a slot is unset. Each writer is a
 * suspend function that runs one edit transaction, so values set together (site id and name,
 * restriction id and flag, all eight timing values, all due-date defaults, all five snapshot
 * fields) are committed together. The minute-of-day encoding in setDueDateDefaults must match the
 * decoding in the due-date time flows. One-shot readers call first() on the same data stream
 * instead of collecting it.
 */
package au.com.renlabex.miwash.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * All device-config fields (environment, site, allowed service type, cancel visibility,
 * timing thresholds, due-date defaults and the cached service-type snapshot) share one
 * preferences file. [clear] wipes every slot, including the environment.
 */
@Singleton
class DeviceConfigDataStore
    /**
     * Hilt supplies the application Context, whose lifetime is not tied to any screen; every
     * member reads and writes through that context's deviceConfigDataStore.
     */
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) {
        /**
         * The selected environment. Reads `null` while the slot has never been written.
         */
        val environment: Flow<String?> =
            context.deviceConfigDataStore.data.map { it[Keys.ENVIRONMENT] }

        /**
         * The picked site's id; `null` until a site is chosen.
         */
        val siteId: Flow<Int?> = context.deviceConfigDataStore.data.map { it[Keys.SITE_ID] }

        /**
         * The picked site's display name; `null` until a site is chosen.
         */
        val siteName: Flow<String?> = context.deviceConfigDataStore.data.map { it[Keys.SITE_NAME] }

        /**
         * The service type the operator is restricted to, or `null` when unrestricted.
         */
        val allowedServiceTypeId: Flow<Int?> =
            context.deviceConfigDataStore.data.map { it[Keys.ALLOWED_SERVICE_TYPE_ID] }

        // Defaults to false when unset; only setServiceTypeRestriction writes it, always in the
        // same edit as the allowed service type id, so the two change together.
        val restrictOtherRoles: Flow<Boolean> =
            context.deviceConfigDataStore.data.map { it[Keys.RESTRICT_OTHER_ROLES] ?: false }

        /**
         * Whether the `Cancel` affordance is visible on the queue screen. Defaults `false`.
         */
        val showCancelInQueue: Flow<Boolean> =
            context.deviceConfigDataStore.data.map { it[Keys.SHOW_CANCEL_IN_QUEUE] ?: false }

        /**
         * Per-service-type near/over timing thresholds, in whole minutes.
         */
        val carDetailNearMinutes: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.CAR_DETAIL_NEAR_MINUTES] ?: 10 }
        // Unset slots fall back to 20 here, so an unconfigured device uses 10 near and 20 over
        // minutes for car detail; the service wash pair below falls back to 5 and 10.
        val carDetailOverMinutes: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.CAR_DETAIL_OVER_MINUTES] ?: 20 }
        val serviceWashNearMinutes: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.SERVICE_WASH_NEAR_MINUTES] ?: 5 }
        // Like every flow here, this one re-emits on any write to the preferences file, even when
        // only an unrelated key changed, because map does not drop repeated values.
        val serviceWashOverMinutes: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.SERVICE_WASH_OVER_MINUTES] ?: 10 }

        /**
         * Seconds parts (0..59) that go with the minute thresholds; 0 until a value is stored.
         */
        val carDetailNearSeconds: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.CAR_DETAIL_NEAR_SECONDS] ?: 0 }
        val carDetailOverSeconds: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.CAR_DETAIL_OVER_SECONDS] ?: 0 }
        val serviceWashNearSeconds: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.SERVICE_WASH_NEAR_SECONDS] ?: 0 }
        val serviceWashOverSeconds: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.SERVICE_WASH_OVER_SECONDS] ?: 0 }

        /**
         * Due-date defaults per [ServiceTypeKey]: an offset in days from today plus a
         * time of day (stored as minute of day). [dueDateRestrictPast] controls whether
         * a past due date may be picked.
         */
        val dueDateDetailOffsetDays: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.DUE_DATE_DETAIL_OFFSET_DAYS] ?: WashJobDueDate.DEFAULT_OFFSET_DAYS }
        val dueDateDetailTime: Flow<LocalTime> =
            context.deviceConfigDataStore.data.map {
                // An unset slot means 1020 minutes (17 * 60), which decodes to 17:00.
                val minuteOfDay = it[Keys.DUE_DATE_DETAIL_MINUTE_OF_DAY] ?: (17 * 60)
                // Integer division gives the hour and the remainder the minute: a stored 885
                // becomes 14 and 45, so 14:45. A value outside 0..1439 would make LocalTime.of
                // throw inside the flow; setDueDateDefaults only writes values in that range.
                LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)
            }
        val dueDateServiceOffsetDays: Flow<Int> =
            context.deviceConfigDataStore.data.map { it[Keys.DUE_DATE_SERVICE_OFFSET_DAYS] ?: WashJobDueDate.DEFAULT_OFFSET_DAYS }
        val dueDateServiceTime: Flow<LocalTime> =
            context.deviceConfigDataStore.data.map {
                // An unset slot means 720 minutes, which decodes to 12:00 by the same division as
                // the detail time.
                val minuteOfDay = it[Keys.DUE_DATE_SERVICE_MINUTE_OF_DAY] ?: (12 * 60)
                LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)
            }
        // Unlike the other boolean flags this one defaults to true, so past due dates stay
        // restricted until a value is stored.
        val dueDateRestrictPast: Flow<Boolean> =
            context.deviceConfigDataStore.data.map { it[Keys.DUE_DATE_RESTRICT_PAST] ?: true }

        /**
         * `true` once a site has been stored; [clear] returns the device to the
         * not-configured state.
         */
        val isConfigured: Flow<Boolean> =
            context.deviceConfigDataStore.data.map { it[Keys.SITE_ID] != null }

        // Only ServiceTypeKey.DETAIL selects the detail flow; every other key gets the service
        // value. The result is one of the existing properties, not a new flow.
        fun dueDateOffsetDaysFor(key: ServiceTypeKey): Flow<Int> =
            if (key == ServiceTypeKey.DETAIL) dueDateDetailOffsetDays else dueDateServiceOffsetDays

        // Uses the same rule as dueDateOffsetDaysFor, so for a given key the offset and the time
        // always come from the same side.
        fun dueDateTimeFor(key: ServiceTypeKey): Flow<LocalTime> =
            if (key == ServiceTypeKey.DETAIL) dueDateDetailTime else dueDateServiceTime

        // Overwrites only the ENVIRONMENT slot; the snapshot's own environment key is separate and
        // stays unchanged.
        suspend fun setEnvironment(environment: String) {
            context.deviceConfigDataStore.edit { it[Keys.ENVIRONMENT] = environment }
        }

        suspend fun setSite(
            siteId: Int,
            siteName: String,
        ) {
            // Both keys go in one edit, so collectors never see the new id next to the old name;
            // writing SITE_ID is also what makes isConfigured emit true.
            context.deviceConfigDataStore.edit {
                it[Keys.SITE_ID] = siteId
                it[Keys.SITE_NAME] = siteName
            }
        }

        suspend fun setServiceTypeRestriction(
            serviceTypeId: Int?,
            restrictOtherRoles: Boolean,
        ) {
            context.deviceConfigDataStore.edit {
                // A null id removes the key instead of storing a placeholder value, so
                // allowedServiceTypeId reads null again, as on a fresh device.
                if (serviceTypeId == null) {
                    it.remove(Keys.ALLOWED_SERVICE_TYPE_ID)
                } else {
                    it[Keys.ALLOWED_SERVICE_TYPE_ID] = serviceTypeId
                }
                // Written in both branches, so clearing the restriction still records the
                // restrictOtherRoles value passed in.
                it[Keys.RESTRICT_OTHER_ROLES] = restrictOtherRoles
            }
        }

        // Storing false and never storing anything read the same through showCancelInQueue, since
        // both give false.
        suspend fun setShowCancelInQueue(enabled: Boolean) {
            context.deviceConfigDataStore.edit { it[Keys.SHOW_CANCEL_IN_QUEUE] = enabled }
        }

        /**
         * Writes both the minute- and the second-scoped keys in a single edit.
         */
        suspend fun setTimingThresholds(
            carDetailNearMinutes: Int,
            carDetailNearSeconds: Int,
            carDetailOverMinutes: Int,
            carDetailOverSeconds: Int,
            serviceWashNearMinutes: Int,
            serviceWashNearSeconds: Int,
            serviceWashOverMinutes: Int,
            serviceWashOverSeconds: Int,
        ) {
            // The writes put all minutes first, unlike the parameter order, which has no effect
            // because the edit commits all eight values at once.
            context.deviceConfigDataStore.edit {
                it[Keys.CAR_DETAIL_NEAR_MINUTES] = carDetailNearMinutes
                it[Keys.CAR_DETAIL_OVER_MINUTES] = carDetailOverMinutes
                it[Keys.SERVICE_WASH_NEAR_MINUTES] = serviceWashNearMinutes
                it[Keys.SERVICE_WASH_OVER_MINUTES] = serviceWashOverMinutes
                it[Keys.CAR_DETAIL_NEAR_SECONDS] = carDetailNearSeconds
                it[Keys.CAR_DETAIL_OVER_SECONDS] = carDetailOverSeconds
                it[Keys.SERVICE_WASH_NEAR_SECONDS] = serviceWashNearSeconds
                it[Keys.SERVICE_WASH_OVER_SECONDS] = serviceWashOverSeconds
            }
        }

        suspend fun setDueDateDefaults(
            detailOffsetDays: Int,
            detailTime: LocalTime,
            serviceOffsetDays: Int,
            serviceTime: LocalTime,
            restrictPast: Boolean,
        ) {
            context.deviceConfigDataStore.edit {
                it[Keys.DUE_DATE_DETAIL_OFFSET_DAYS] = detailOffsetDays
                // Only hour and minute are kept: 09:30:59 is stored as 570 and reads back as
                // 09:30. The result always falls in 0..1439, the range the time flows can decode.
                it[Keys.DUE_DATE_DETAIL_MINUTE_OF_DAY] = detailTime.hour * 60 + detailTime.minute
                it[Keys.DUE_DATE_SERVICE_OFFSET_DAYS] = serviceOffsetDays
                it[Keys.DUE_DATE_SERVICE_MINUTE_OF_DAY] = serviceTime.hour * 60 + serviceTime.minute
                it[Keys.DUE_DATE_RESTRICT_PAST] = restrictPast
            }
        }

        // Suspends until the store emits its current data and returns that single value, which is
        // null before setEnvironment or after clear.
        suspend fun currentEnvironment(): String? = environment.first()

        /**
         * Reads the cached service-type snapshot. Returns `null` when any of the five
         * fields is unwritten, so a partial snapshot counts as a miss.
         */
        suspend fun cachedServiceTypeSnapshot(): CachedServiceTypeSnapshot? {
            // A single read of the preferences, so all five fields come from the same committed
            // state rather than from separate reads.
            val prefs = context.deviceConfigDataStore.data.first()
            val env = prefs[Keys.SERVICE_TYPE_SNAPSHOT_ENVIRONMENT] ?: return null
            val detailId = prefs[Keys.SERVICE_TYPE_DETAIL_ID] ?: return null
            val detailName = prefs[Keys.SERVICE_TYPE_DETAIL_NAME] ?: return null
            val serviceId = prefs[Keys.SERVICE_TYPE_SERVICE_ID] ?: return null
            val serviceName = prefs[Keys.SERVICE_TYPE_SERVICE_NAME] ?: return null
            return CachedServiceTypeSnapshot(
                environment = env,
                detailId = detailId,
                detailName = detailName,
                serviceId = serviceId,
                serviceName = serviceName,
            )
        }

        suspend fun setServiceTypeSnapshot(
            environment: String,
            detailId: Int,
            detailName: String,
            serviceId: Int,
            serviceName: String,
        ) {
            // All five fields go in one edit, which keeps cachedServiceTypeSnapshot from seeing a
            // mix of old and new values.
            context.deviceConfigDataStore.edit {
                it[Keys.SERVICE_TYPE_SNAPSHOT_ENVIRONMENT] = environment
                it[Keys.SERVICE_TYPE_DETAIL_ID] = detailId
                it[Keys.SERVICE_TYPE_DETAIL_NAME] = detailName
                it[Keys.SERVICE_TYPE_SERVICE_ID] = serviceId
                it[Keys.SERVICE_TYPE_SERVICE_NAME] = serviceName
            }
        }

        suspend fun clearServiceTypeSnapshot() {
            // Removes only the five snapshot keys; site, environment, thresholds and due-date
            // defaults stay, and cachedServiceTypeSnapshot returns null afterwards.
            context.deviceConfigDataStore.edit {
                it.remove(Keys.SERVICE_TYPE_SNAPSHOT_ENVIRONMENT)
                it.remove(Keys.SERVICE_TYPE_DETAIL_ID)
                it.remove(Keys.SERVICE_TYPE_DETAIL_NAME)
                it.remove(Keys.SERVICE_TYPE_SERVICE_ID)
                it.remove(Keys.SERVICE_TYPE_SERVICE_NAME)
            }
        }

        suspend fun clear() {
            // Empties the whole file in one edit, so every flow falls back to its default,
            // isConfigured emits false and the cached snapshot is gone too.
            context.deviceConfigDataStore.edit { it.clear() }
        }

        // The string names are the identifiers stored on disk; renaming one leaves the old value
        // under the old name, and the flow reading the new name falls back to its default.
        internal object Keys {
            val ENVIRONMENT: Preferences.Key<String> = stringPreferencesKey("environment")
            val SITE_ID: Preferences.Key<Int> = intPreferencesKey("site_id")
            val SITE_NAME: Preferences.Key<String> = stringPreferencesKey("site_name")
            val ALLOWED_SERVICE_TYPE_ID: Preferences.Key<Int> =
                intPreferencesKey("allowed_service_type_id")
            val RESTRICT_OTHER_ROLES: Preferences.Key<Boolean> =
                booleanPreferencesKey("restrict_other_roles")
            val SHOW_CANCEL_IN_QUEUE: Preferences.Key<Boolean> =
                booleanPreferencesKey("show_cancel_in_queue")
            val CAR_DETAIL_NEAR_MINUTES: Preferences.Key<Int> =
                intPreferencesKey("timing_car_detail_near_minutes")
            val CAR_DETAIL_OVER_MINUTES: Preferences.Key<Int> =
                intPreferencesKey("timing_car_detail_over_minutes")
            val SERVICE_WASH_NEAR_MINUTES: Preferences.Key<Int> =
                intPreferencesKey("timing_service_wash_near_minutes")
            val SERVICE_WASH_OVER_MINUTES: Preferences.Key<Int> =
                intPreferencesKey("timing_service_wash_over_minutes")
            val CAR_DETAIL_NEAR_SECONDS: Preferences.Key<Int> =
                intPreferencesKey("timing_car_detail_near_seconds")
            val CAR_DETAIL_OVER_SECONDS: Preferences.Key<Int> =
                intPreferencesKey("timing_car_detail_over_seconds")
            val SERVICE_WASH_NEAR_SECONDS: Preferences.Key<Int> =
                intPreferencesKey("timing_service_wash_near_seconds")
            val SERVICE_WASH_OVER_SECONDS: Preferences.Key<Int> =
                intPreferencesKey("timing_service_wash_over_seconds")
            val DUE_DATE_DETAIL_OFFSET_DAYS: Preferences.Key<Int> =
                intPreferencesKey("due_date_detail_offset_days")
            val DUE_DATE_DETAIL_MINUTE_OF_DAY: Preferences.Key<Int> =
                intPreferencesKey("due_date_detail_minute_of_day")
            val DUE_DATE_SERVICE_OFFSET_DAYS: Preferences.Key<Int> =
                intPreferencesKey("due_date_service_offset_days")
            val DUE_DATE_SERVICE_MINUTE_OF_DAY: Preferences.Key<Int> =
                intPreferencesKey("due_date_service_minute_of_day")
            val DUE_DATE_RESTRICT_PAST: Preferences.Key<Boolean> =
                booleanPreferencesKey("due_date_restrict_past")

            // Cached service-type snapshot: environment plus id and name for each of the
            // detail and service sides, stored as five top-level keys.
            val SERVICE_TYPE_SNAPSHOT_ENVIRONMENT: Preferences.Key<String> =
                stringPreferencesKey("service_type_snapshot_environment")
            /**
             * Each key's declared type (Int here, String for the names) must match what
             * setServiceTypeSnapshot writes and what cachedServiceTypeSnapshot reads back into the
             * snapshot.
             */
            val SERVICE_TYPE_DETAIL_ID: Preferences.Key<Int> =
                intPreferencesKey("service_type_detail_id")
            val SERVICE_TYPE_DETAIL_NAME: Preferences.Key<String> =
                stringPreferencesKey("service_type_detail_name")
            val SERVICE_TYPE_SERVICE_ID: Preferences.Key<Int> =
                intPreferencesKey("service_type_service_id")
            val SERVICE_TYPE_SERVICE_NAME: Preferences.Key<String> =
                stringPreferencesKey("service_type_service_name")
        }
    }
