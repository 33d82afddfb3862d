/*
 * Calls the attendance API with this device's ID and turns each HTTP response or exception into a
 * sealed result for the caller. siteUsers maps the response to a user list or an error message.
 * clock builds a ClockRequest and reads either the success body or an error body parsed from JSON.
 * It then picks the result from flags in a fixed order. IO failures become a connection message,
 * and coroutine cancellation is rethrown.
 */
package au.com.renlabex.miwash.data.repository

import android.util.Log
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.remote.api.AttendanceApi
import au.com.renlabex.miwash.data.remote.dto.ClockRequest
import au.com.renlabex.miwash.data.remote.dto.ClockResponse
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

@Singleton
class AttendanceRepository @Inject constructor(
    private val api: AttendanceApi,
    private val deviceIdProvider: DeviceIdProvider
) {
    /**
     * The ID is read from the provider on each call, so every request uses the provider's current
     * value.
     */
    private fun deviceId(): String = deviceIdProvider.deviceId

    suspend fun siteUsers(): SiteUsersResult {
        return try {
            val response = api.siteUsers(deviceId())
            val data = response.body()?.data
            // A 2xx status with a missing data payload still counts as an error.
            if (response.isSuccessful && data != null) {
                SiteUsersResult.Success(data.users)
            } else {
                SiteUsersResult.Error("Could not load site users. Please try again.")
            }
        } catch (e: IOException) {
            SiteUsersResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            // CancellationException is not an IOException, so it lands here, and rethrowing it
            // lets coroutine cancellation propagate instead of becoming an Error result.
            if (e is CancellationException) throw e
            Log.e("AttendanceRepository", "siteUsers failed", e)
            SiteUsersResult.Error("Unexpected error.")
        }
    }

    suspend fun clock(
        pin: String,
        action: String,
        siteId: Int?,
        latitude: Double?,
        longitude: Double?
    ): ClockResult {
        return try {
            val request = ClockRequest(
                pin,
                action,
                deviceId(),
                siteId,
                latitude,
                longitude
            )
            val response = api.clock(request)
            // Failed responses carry their details in the error body
            val body = response.body() ?: run {
                val errorBody = response.errorBody()?.string()
                parseErrorBody(errorBody)
            } ?: return ClockResult.Error("Something went wrong. Please try again.")

            if (response.isSuccessful) {
                return ClockResult.Success(
                    userId = body.data?.user?.id,
                    userName = body.data?.user?.name,
                    isClockedIn = body.data?.clockState?.isClockedIn ?: (action == "in"),
                    locationFlagged = body.data?.location?.flagged ?: false,
                    locationMessage = body.message
                )
            }

            when {
                // Branch order decides the result. For example, a body with locked=true and
                // attemptsRemaining=0 yields Locked, not WrongPin.
                body.alreadyClockedIn == true && body.user != null ->
                    ClockResult.AlreadyClockedIn(
                        userId = body.user.id,
                        userName = body.user.name
                    )
                body.locked == true ->
                    ClockResult.Locked(body.lockedUntil)
                body.errors?.containsKey("location") == true ->
                    ClockResult.GeoBlocked(body.errors["location"]?.firstOrNull() ?: body.message)
                body.attemptsRemaining != null ->
                    ClockResult.WrongPin(body.attemptsRemaining)
                else ->
                    ClockResult.Error(body.message)
            }
        } catch (e: IOException) {
            ClockResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("AttendanceRepository", "clock failed", e)
            ClockResult.Error("Unexpected error.")
        }
    }

    /**
     * Returns null for blank or malformed JSON, so clock can fall back to its generic error.
     */
    private fun parseErrorBody(errorBody: String?): ClockResponse? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            Gson().fromJson(errorBody, ClockResponse::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
