/*
 * Retrofit endpoints for device attendance: a clock call posting a JSON body and a lookup of one
 * device's site users. Both return the raw Response, which matches safeApiCall's call parameter.
 */
package au.com.renlabex.miwash.data.remote.api

import au.com.renlabex.miwash.data.remote.dto.ClockRequest
import au.com.renlabex.miwash.data.remote.dto.ClockResponse
import au.com.renlabex.miwash.data.remote.dto.SiteUsersResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AttendanceApi {
    @POST("v1/device/clock")
    suspend fun clock(@Body request: ClockRequest): Response<ClockResponse>

    @GET("v1/device/site-users")
    suspend fun siteUsers(@Query("device_id") deviceId: String): Response<SiteUsersResponse>
}
