/*
 * Retrofit endpoints for setting up the device: configuring it, fetching service types, validating
 * an admin PIN and sending an FCM token. Each suspends and returns the raw Response, so the caller
 * can inspect the status and error body, for example through safeApiCall.
 */
package au.com.renlabex.miwash.data.remote.api

import au.com.renlabex.miwash.data.remote.dto.ConfigureDeviceRequest
import au.com.renlabex.miwash.data.remote.dto.ConfigureDeviceResponse
import au.com.renlabex.miwash.data.remote.dto.FcmTokenRequest
import au.com.renlabex.miwash.data.remote.dto.ServiceTypesResponse
import au.com.renlabex.miwash.data.remote.dto.ValidateAdminPinRequest
import au.com.renlabex.miwash.data.remote.dto.ValidateAdminPinResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface DeviceConfigApi {
    @POST("v1/device/configure")
    suspend fun configure(@Body request: ConfigureDeviceRequest): Response<ConfigureDeviceResponse>

    @GET("v1/device/service-types")
    suspend fun serviceTypes(): Response<ServiceTypesResponse>

    @POST("v1/device/admin-pin/validate")
    suspend fun validateAdminPin(@Body request: ValidateAdminPinRequest): Response<ValidateAdminPinResponse>

    /**
     * The response is declared as Unit, so the caller learns only whether the status was
     * successful.
     */
    @POST("v1/device/fcm-token")
    suspend fun refreshFcmToken(@Body request: FcmTokenRequest): Response<Unit>
}
