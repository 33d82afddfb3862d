/*
 * Retrofit endpoints for vehicle jobs at one site: listing, reading, status changes, photo upload
 * and removal, creating, editing, cancelling, reinstating, joining a wash and linking a purchase
 * order. Every path is relative and carries the site id. All but listJobs and createJob also carry
 * the vehicle id, and both ids are filled in from Int arguments. Each method returns the raw
 * Response, which matches safeApiCall's call parameter.
 */
package au.com.renlabex.miwash.data.remote.api

import au.com.renlabex.miwash.data.remote.dto.CancelActionRequest
import au.com.renlabex.miwash.data.remote.dto.CancelActionResponse
import au.com.renlabex.miwash.data.remote.dto.CreateJobResponse
import au.com.renlabex.miwash.data.remote.dto.DeleteImagesRequest
import au.com.renlabex.miwash.data.remote.dto.JoinWashRequest
import au.com.renlabex.miwash.data.remote.dto.JoinWashResponse
import au.com.renlabex.miwash.data.remote.dto.LinkOrCreatePurchaseOrderRequest
import au.com.renlabex.miwash.data.remote.dto.LinkOrCreatePurchaseOrderResponse
import au.com.renlabex.miwash.data.remote.dto.UpdateJobRequest
import au.com.renlabex.miwash.data.remote.dto.UpdateJobResponse
import au.com.renlabex.miwash.data.remote.dto.UpdateStatusRequest
import au.com.renlabex.miwash.data.remote.dto.UpdateStatusResponse
import au.com.renlabex.miwash.data.remote.dto.VehicleDetailResponse
import au.com.renlabex.miwash.data.remote.dto.VehicleImagesResponse
import au.com.renlabex.miwash.data.remote.dto.VehicleListResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface VehicleApi {
    /**
     * A null status is left out of the query. per_page is always sent, as 100 unless the caller
     * passes another value.
     */
    @GET("v1/device/sites/{site}/vehicles")
    suspend fun listJobs(
        @Path("site") siteId: Int,
        @Query("device_id") deviceId: String,
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int = 100
    ): Response<VehicleListResponse>

    @GET("v1/device/sites/{site}/vehicles/{vehicle}")
    suspend fun showJob(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Query("device_id") deviceId: String
    ): Response<VehicleDetailResponse>

    @PATCH("v1/device/sites/{site}/vehicles/{vehicle}/status")
    suspend fun updateStatus(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: UpdateStatusRequest
    ): Response<UpdateStatusResponse>

    /**
     * Multipart form: device_id and acting_user_id go as named parts. The photo part is unnamed
     * here because a MultipartBody.Part carries its own name and headers.
     */
    @Multipart
    @POST("v1/device/sites/{site}/vehicles/{vehicle}/images")
    suspend fun uploadPhoto(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Part("device_id") deviceId: RequestBody,
        @Part("acting_user_id") actingUserId: RequestBody,
        @Part photo: MultipartBody.Part
    ): Response<VehicleImagesResponse>

    /**
     * Retrofit's DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody = true sends the DeleteImagesRequest JSON with a DELETE method.
     */
    @HTTP(method = "DELETE", path = "v1/device/sites/{site}/vehicles/{vehicle}/images", hasBody = true)
    suspend fun deleteImages(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: DeleteImagesRequest
    ): Response<VehicleImagesResponse>

    /**
     * JvmSuppressWildcards stops Kotlin from compiling the map value type as a wildcard, which
     * Retrofit rejects for PartMap. Each map entry becomes a part named by its key, and an empty
     * photos list adds no file parts.
     */
    @Multipart
    @POST("v1/device/sites/{site}/vehicles")
    suspend fun createJob(
        @Path("site") siteId: Int,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part photos: List<MultipartBody.Part>
    ): Response<CreateJobResponse>

    /**
     * Edits are sent as a JSON PATCH, unlike createJob, which sends a multipart form.
     */
    @PATCH("v1/device/sites/{site}/vehicles/{vehicle}")
    suspend fun updateJob(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: UpdateJobRequest
    ): Response<UpdateJobResponse>

    /**
     * cancelJob and uncancelJob share their request and response types and differ only in the path
     * suffix.
     */
    @PATCH("v1/device/sites/{site}/vehicles/{vehicle}/cancel")
    suspend fun cancelJob(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: CancelActionRequest
    ): Response<CancelActionResponse>

    @PATCH("v1/device/sites/{site}/vehicles/{vehicle}/uncancel")
    suspend fun uncancelJob(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: CancelActionRequest
    ): Response<CancelActionResponse>

    @POST("v1/device/sites/{site}/vehicles/{vehicle}/join-wash")
    suspend fun joinWash(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: JoinWashRequest
    ): Response<JoinWashResponse>

    @POST("v1/device/sites/{site}/vehicles/{vehicle}/purchase-order")
    suspend fun linkOrCreatePurchaseOrder(
        @Path("site") siteId: Int,
        @Path("vehicle") vehicleId: Int,
        @Body request: LinkOrCreatePurchaseOrderRequest
    ): Response<LinkOrCreatePurchaseOrderResponse>
}
