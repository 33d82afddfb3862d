package au.com.renlabex.miwash.data.repository

import android.util.Log
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.remote.api.DeviceConfigApi
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeInfo
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.servicetype.ServiceTypeMappingValidator
import au.com.renlabex.miwash.data.servicetype.ValidatedServiceTypeMapping
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/**
 * Fetches + validates the backend `service-types` mapping for the current environment.
 * Can hydrate from `DeviceConfigDataStore` so a previously validated mapping is active
 * before/while the backend fetch runs.
 */
@Singleton
class ServiceTypeRepository @Inject constructor(
    private val api: DeviceConfigApi,
    private val holder: ServiceTypeHolder,
    private val dataStore: DeviceConfigDataStore,
    private val environmentHolder: EnvironmentHolder,
) {
    /**
     * Loads the last persisted, validated mapping into [holder] for the current environment and reports
     * whether there was a usable one.
     *
     * Returns false when no mapping was loaded (cache missing, or cached for a different
     * environment) — the caller should treat that as "must fetch from the backend".
     */
    suspend fun hydrateFromCache(): Boolean {
        val cached = dataStore.cachedServiceTypeSnapshot() ?: return false
        // A snapshot saved under another environment is ignored, so switching environments never
        // activates a stale mapping; the caller must fetch instead.
        if (cached.environment != environmentHolder.currentEnvironment) return false
        // Both entries are replaced together, so the holder always carries a detail and a service
        // pair from the same snapshot.
        holder.update(
            listOf(
                ServiceTypeInfo(cached.detailId, ServiceTypeKey.DETAIL, cached.detailName),
                ServiceTypeInfo(cached.serviceId, ServiceTypeKey.SERVICE, cached.serviceName),
            ),
        )
        return true
    }

    /**
     * Fetches the service-types mapping and validates the payload.
     *
     * On return: [ServiceTypeFetchResult.Success] is guaranteed to have a fully-populated, validated
     * mapping held in [holder]; [ServiceTypeFetchResult.Error] leaves [holder] untouched (e.g. still
     * hydrated from cache) — never a fallback.
     */
    suspend fun refresh(): ServiceTypeFetchResult {
        // Early returns inside the try leave refresh directly, so only a validated mapping reaches
        // the holder update below; every failure path returns before touching holder.
        val validated: ValidatedServiceTypeMapping = try {
            val response = api.serviceTypes()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                return ServiceTypeFetchResult.Error("Could not load service configuration.")
            }
            // A null from the validator means the payload was malformed or incomplete; that is
            // reported as invalid rather than partially applied.
            ServiceTypeMappingValidator.validate(body.data)
                ?: return ServiceTypeFetchResult.Error("Service configuration from the server is invalid.")
        } catch (e: IOException) {
            return ServiceTypeFetchResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("ServiceTypeRepository", "refresh failed", e)
            return ServiceTypeFetchResult.Error("Unexpected error.")
        }

        // Unconditional overwrite of the in-memory mapping with the freshly validated one.
        holder.update(listOf(validated.detail, validated.service))

        // A persist failure must not discard a just-validated mapping and report the whole refresh
        // as failed — the mapping is already active in memory. Log it at warn, not error: it's
        // degraded durability (the next cold start refetches instead of hydrating).
        try {
            // The snapshot is written only after the holder update, so the in-memory mapping is
            // active even if this write throws.
            dataStore.setServiceTypeSnapshot(
                environment = environmentHolder.currentEnvironment,
                detailId = validated.detail.id,
                detailName = validated.detail.name,
                serviceId = validated.service.id,
                serviceName = validated.service.name,
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(
                "ServiceTypeRepository",
                "Service Type mapping validated and is active in memory for " +
                    "environment=${environmentHolder.currentEnvironment} (detailId=${validated.detail.id}, " +
                    "serviceId=${validated.service.id}), but persisting the snapshot failed — the next " +
                    "cold start will refetch instead of hydrating from cache.",
                e,
            )
        }
        return ServiceTypeFetchResult.Success
    }
}
