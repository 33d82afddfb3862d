/*
 * Wraps the device configuration API and local DataStore for admin device setup. validateAdminPin
 * and configure send the device id with the PIN and turn each HTTP outcome into an AdminPinResult,
 * and refreshFcmToken reports a token without returning anything. persistConfiguration only writes
 * locally and never calls the API, so saving the choice on the device is a separate step from
 * configure. Non-2xx bodies are parsed with Gson into the same response type, so lockout and
 * remaining-attempt data can be read from error replies. Each catch-all rethrows cancellation so
 * coroutine cancellation still propagates.
 */
package au.com.renlabex.miwash.data.repository

import android.util.Log
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.remote.api.DeviceConfigApi
import au.com.renlabex.miwash.data.remote.dto.ConfigureDeviceRequest
import au.com.renlabex.miwash.data.remote.dto.FcmTokenRequest
import au.com.renlabex.miwash.data.remote.dto.ValidateAdminPinRequest
import au.com.renlabex.miwash.data.remote.dto.ValidateAdminPinResponse
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

/**
 * Handles all device configuration API calls and persistence.
 */
@Singleton
class DeviceConfigRepository @Inject constructor(
    private val api: DeviceConfigApi,
    private val deviceIdProvider: DeviceIdProvider,
    private val dataStore: DeviceConfigDataStore
) {

    /**
     * Read from the provider on every access rather than cached here.
     */
    val deviceId: String get() = deviceIdProvider.deviceId

    /** Validates the admin PIN and returns the list of available sites + device config. */
    suspend fun validateAdminPin(pin: String): AdminPinResult {
        return try {
            val response = api.validateAdminPin(
                ValidateAdminPinRequest(deviceId = deviceId, pin = pin)
            )
            // A non-2xx reply has no body(), so the error body is parsed instead, which lets an
            // error reply still carry locked or attemptsRemaining.
            val body = response.body()
                ?: parseErrorBodyAsAdminPinResponse(response.errorBody()?.string())

            when {
                // Reached when neither the success body nor the parsed error body is present, for
                // example an empty or non-JSON error reply.
                body == null -> AdminPinResult.Error("Something went wrong. Please try again.")
                // Success is checked before locked, so a 2xx body with locked true still gives
                // Success. Missing sites become an empty list.
                response.isSuccessful -> AdminPinResult.Success(
                    sites = body.sites ?: emptyList(),
                    existingDevice = body.device
                )
                // Any other non-2xx body gives IncorrectPin, including one with no
                // attemptsRemaining, in which case the count is null.
                body.locked == true -> AdminPinResult.Locked(lockedUntilIso = body.lockedUntil)
                else -> AdminPinResult.IncorrectPin(attemptsRemaining = body.attemptsRemaining)
            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception clause, so connection failures
            // get their own message.
            AdminPinResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            // kotlinx CancellationException is itself an Exception, so without this rethrow a
            // cancelled coroutine would end up returning an Error result.
            if (e is CancellationException) throw e
            Log.e("DeviceConfigRepository", "validateAdminPin failed", e)
            AdminPinResult.Error("Unexpected error.")
        }
    }

    /** Saves device configuration (site + optional service type + optional FCM token). */
    suspend fun configure(
        pin: String,
        siteId: Int,
        serviceTypeId: Int? = null,
        restrictOtherRoles: Boolean = false,
        fcmToken: String? = null
    ): AdminPinResult {
        return try {
            val response = api.configure(
                ConfigureDeviceRequest(
                    deviceId = deviceId,
                    pin = pin,
                    siteId = siteId,
                    serviceTypeId = serviceTypeId,
                    restrictOtherRoles = restrictOtherRoles,
                    fcmToken = fcmToken
                )
            )
            when {
                // Any 2xx reply counts as Configured, and its body is never read.
                response.isSuccessful -> AdminPinResult.Configured
                else -> {
                    val body = parseErrorBodyAsAdminPinResponse(response.errorBody()?.string())
                    when {
                        // Unlike validateAdminPin, any error body that parses, even one lacking an
                        // attempts field, becomes IncorrectPin here.
                        body?.locked == true -> AdminPinResult.Locked(body.lockedUntil)
                        body != null -> AdminPinResult.IncorrectPin(body.attemptsRemaining)
                        else -> AdminPinResult.Error("Could not save configuration. Please try again.")
                    }
                }
            }
        } catch (e: IOException) {
            AdminPinResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("DeviceConfigRepository", "configure failed", e)
            AdminPinResult.Error("Unexpected error.")
        }
    }

    /** Silently refreshes the FCM token on the server; failures are only logged. */
    suspend fun refreshFcmToken(fcmToken: String) {
        // Any exception but a cancellation is logged and dropped, and the response is not
        // inspected, so callers never learn the outcome.
        try {
            api.refreshFcmToken(FcmTokenRequest(deviceId = deviceId, fcmToken = fcmToken))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("DeviceConfigRepository", "FCM token refresh failed (non-fatal)", e)
        }
    }

    /** Persists the confirmed configuration to DataStore. */
    suspend fun persistConfiguration(
        environment: String,
        siteId: Int,
        siteName: String,
        serviceTypeId: Int? = null,
        restrictOtherRoles: Boolean = false
    ) {
        // These are three separate DataStore calls made in this order, and none is undone if a
        // later one throws.
        dataStore.setEnvironment(environment)
        dataStore.setSite(siteId, siteName)
        dataStore.setServiceTypeRestriction(serviceTypeId, restrictOtherRoles)
    }

    /** Returns Flow that emits true once the device has been configured. */
    val isConfigured: Flow<Boolean> get() = dataStore.isConfigured

    /** Attempts to parse an error response body as a ValidateAdminPinResponse. */
    private fun parseErrorBodyAsAdminPinResponse(errorBody: String?): ValidateAdminPinResponse? {
        // A null or blank body returns null without invoking Gson.
        if (errorBody.isNullOrBlank()) return null
        return try {
            // A fresh Gson is built on each call. Malformed JSON or mismatched types give null
            // instead of an exception.
            Gson().fromJson(errorBody, ValidateAdminPinResponse::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
