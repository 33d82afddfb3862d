/*
 * Wraps the vehicle and dropdown HTTP APIs so that callers get result objects instead of Retrofit
 * responses or thrown exceptions. Each public suspend method builds a request, usually with the
 * current device id, calls one endpoint, and then sorts the outcome into success, HTTP failure,
 * network IOException or any other exception, each with a user-facing message. Coroutine
 * cancellation is always rethrown rather than turned into an error. On non-2xx replies,
 * parseErrorBody decodes the error body into the expected response type so that the server's
 * message can replace the fallback text. Photo uploads first turn each Uri into a multipart part
 * through uriToMultipart.
 */
package au.com.renlabex.miwash.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.remote.ApiResult
import au.com.renlabex.miwash.data.remote.api.DropdownApi
import au.com.renlabex.miwash.data.remote.api.VehicleApi
import au.com.renlabex.miwash.data.remote.dto.CancelActionRequest
import au.com.renlabex.miwash.data.remote.dto.CancelActionResponse
import au.com.renlabex.miwash.data.remote.dto.CreateJobResponse
import au.com.renlabex.miwash.data.remote.dto.CustomerDto
import au.com.renlabex.miwash.data.remote.dto.DeleteImagesRequest
import au.com.renlabex.miwash.data.remote.dto.JobFormDropdownsResponse
import au.com.renlabex.miwash.data.remote.dto.JoinWashRequest
import au.com.renlabex.miwash.data.remote.dto.JoinWashResponse
import au.com.renlabex.miwash.data.remote.dto.LinkOrCreatePurchaseOrderRequest
import au.com.renlabex.miwash.data.remote.dto.LinkOrCreatePurchaseOrderResponse
import au.com.renlabex.miwash.data.remote.dto.UpdateJobRequest
import au.com.renlabex.miwash.data.remote.dto.UpdateJobResponse
import au.com.renlabex.miwash.data.remote.dto.UpdateStatusRequest
import au.com.renlabex.miwash.data.remote.dto.UpdateStatusResponse
import au.com.renlabex.miwash.data.remote.dto.VehicleDetailResponse
import au.com.renlabex.miwash.data.remote.dto.VehicleDto
import au.com.renlabex.miwash.data.remote.dto.VehicleImagesResponse
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Keeps no mutable state of its own, so one shared instance serves all callers; the application
 * context is used only to open non-file photo URIs.
 */
@Singleton
class VehicleRepository @Inject constructor(
    private val api: VehicleApi,
    private val dropdownApi: DropdownApi,
    private val deviceIdProvider: DeviceIdProvider,
    @ApplicationContext private val context: Context,
) {

    /**
     * Read again on every call rather than cached, so each request carries whatever the provider
     * returns at that moment.
     */
    private fun getDeviceId(): String = deviceIdProvider.deviceId

    /**
     * A null status is passed straight through to the API call. Success needs both a 2xx code and
     * a non-null body, and the payload is the body's data list.
     */
    suspend fun listJobs(siteId: Int, status: String? = null): ApiResult<List<VehicleDto>> {
        return try {
            val deviceId = getDeviceId()
            val response = api.listJobs(siteId, deviceId, status = status)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                ApiResult.Success(body.data)
            } else {
                // The HTTP code is kept with the error so callers can tell kinds of failure apart;
                // network and unexpected errors below carry no code.
                ApiResult.Error("Could not load jobs. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            // CancellationException is an Exception, so without this rethrow a cancelled coroutine
            // would receive an Error result instead of stopping.
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "listJobs failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    suspend fun jobFormDropdowns(
        siteId: Int,
        actingUserId: Int,
        serviceTypeId: Int,
    ): ApiResult<JobFormDropdownsResponse> {
        return try {
            val deviceId = getDeviceId()
            val response = dropdownApi.jobFormDropdowns(siteId, deviceId, actingUserId, serviceTypeId)
            // A 2xx reply whose body has null data is treated as a failure, so Success always
            // holds a response with non-null data.
            val body = response.body()?.takeIf { it.data != null }
            if (response.isSuccessful && body != null) {
                ApiResult.Success(body)
            } else {
                ApiResult.Error("Could not load form options. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "jobFormDropdowns failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    suspend fun customers(siteId: Int, search: String? = null): ApiResult<List<CustomerDto>> {
        return try {
            // Unlike the other calls, this one sends no device id, and a null search is passed
            // through as-is.
            val response = dropdownApi.customers(siteId, search)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                ApiResult.Success(body)
            } else {
                ApiResult.Error("Could not load customers. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "customers failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    suspend fun updateStatus(
        siteId: Int,
        vehicleId: Int,
        status: String,
        actingUserId: Int,
    ): JobActionResult {
        return try {
            val deviceId = getDeviceId()
            val request = UpdateStatusRequest(status = status, actingUserId = actingUserId, deviceId = deviceId)
            val response = api.updateStatus(siteId, vehicleId, request)
            // On a non-2xx reply body() is null, so the error body is decoded into the same type
            // to recover the server's message; if that fails too, body stays null.
            val body = response.body() ?: parseErrorBody<UpdateStatusResponse>(response)

            val vehicle = body?.vehicle
            // A vehicle is required for success; a 2xx reply without one becomes an Error using
            // the server message if present, else the fallback.
            if (response.isSuccessful && vehicle != null) {
                JobActionResult.Success(vehicle)
            } else {
                JobActionResult.Error(body?.message ?: "Could not update this job. Please try again.")
            }
        } catch (e: IOException) {
            JobActionResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "updateStatus failed", e)
            JobActionResult.Error("Unexpected error.")
        }
    }

    suspend fun joinWash(siteId: Int, vehicleId: Int, actingUserId: Int): JobActionResult {
        return try {
            val deviceId = getDeviceId()
            val request = JoinWashRequest(actingUserId = actingUserId, deviceId = deviceId)
            val response = api.joinWash(siteId, vehicleId, request)
            val body = response.body() ?: parseErrorBody<JoinWashResponse>(response)

            val vehicle = body?.vehicle
            if (response.isSuccessful && vehicle != null) {
                JobActionResult.Success(vehicle)
            } else {
                JobActionResult.Error(body?.message ?: "Could not join this job. Please try again.")
            }
        } catch (e: IOException) {
            JobActionResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "joinWash failed", e)
            JobActionResult.Error("Unexpected error.")
        }
    }

    suspend fun cancelJob(siteId: Int, vehicleId: Int, actingUserId: Int): CancelJobResult {
        return try {
            // The device id is read while the request is built, inside the try, so a failure there
            // is caught like any other.
            val request = CancelActionRequest(actingUserId = actingUserId, deviceId = getDeviceId())
            val response = api.cancelJob(siteId, vehicleId, request)
            // Cancel and uncancel share one parser and differ only in endpoint and fallback text.
            parseCancelActionResponse(response, "Could not cancel this job. Please try again.")
        } catch (e: IOException) {
            CancelJobResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "cancelJob failed", e)
            CancelJobResult.Error("Unexpected error.")
        }
    }

    suspend fun uncancelJob(siteId: Int, vehicleId: Int, actingUserId: Int): CancelJobResult {
        return try {
            val request = CancelActionRequest(actingUserId = actingUserId, deviceId = getDeviceId())
            val response = api.uncancelJob(siteId, vehicleId, request)
            parseCancelActionResponse(response, "Could not restore this job. Please try again.")
        } catch (e: IOException) {
            CancelJobResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "uncancelJob failed", e)
            CancelJobResult.Error("Unexpected error.")
        }
    }

    /**
     * Maps a cancel or restore reply by its outcome string. For example, a 2xx with outcome
     * "cancelled" but no vehicle gives Error(fallback); "deleted" needs no vehicle and passes
     * vehicleId and purchaseOrderId on as received.
     */
    private fun parseCancelActionResponse(
        response: Response<CancelActionResponse>,
        fallbackMessage: String,
    ): CancelJobResult {
        val body = response.body() ?: parseErrorBody<CancelActionResponse>(response)
        // A non-2xx reply is an error even when its body parsed, using the server message or, when
        // that is null, the fallback.
        if (!response.isSuccessful || body == null) {
            return CancelJobResult.Error(body?.message ?: fallbackMessage)
        }
        // An unknown or missing outcome uses the server message, but a null or blank message such
        // as "  " is replaced by the fallback.
        return when (body.outcome) {
            "deleted" -> CancelJobResult.Deleted(body.vehicleId, body.purchaseOrderId)
            "cancelled" -> body.vehicle?.let { CancelJobResult.Cancelled(it) }
                ?: CancelJobResult.Error(fallbackMessage)
            "restored" -> body.vehicle?.let { CancelJobResult.Restored(it) }
                ?: CancelJobResult.Error(fallbackMessage)
            else -> CancelJobResult.Error(body.message.orEmpty().ifBlank { fallbackMessage })
        }
    }

    /**
     * poNumber is sent unchanged. On success the vehicle, purchase order and created flag come
     * from the response data.
     */
    suspend fun linkOrCreatePurchaseOrder(
        siteId: Int,
        vehicleId: Int,
        actingUserId: Int,
        poNumber: String,
    ): LinkPoResult {
        return try {
            val deviceId = getDeviceId()
            val request = LinkOrCreatePurchaseOrderRequest(
                actingUserId = actingUserId,
                poNumber = poNumber,
                deviceId = deviceId,
            )
            val response = api.linkOrCreatePurchaseOrder(siteId, vehicleId, request)
            val body = response.body() ?: parseErrorBody<LinkOrCreatePurchaseOrderResponse>(response)
            // The same success rule applies: a 2xx reply without data is reported as an error.
            val data = body?.data
            if (response.isSuccessful && data != null) {
                LinkPoResult.Success(
                    vehicle = data.vehicle,
                    purchaseOrder = data.purchaseOrder,
                    created = data.created,
                )
            } else {
                LinkPoResult.Error(body?.message ?: "Could not link this PO. Please try again.")
            }
        } catch (e: IOException) {
            LinkPoResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "linkOrCreatePurchaseOrder failed", e)
            LinkPoResult.Error("Unexpected error.")
        }
    }

    /**
     * Sends one multipart request holding the text fields plus any readable photos. Photos that
     * cannot be read are dropped, and the job is still created without them.
     */
    suspend fun createJob(
        siteId: Int,
        actingUserId: Int,
        customerId: Int,
        stockNumber: String,
        washTypeId: Int,
        serviceTypeId: Int,
        licensePlate: String?,
        purchaseOrderNumber: String?,
        notes: String?,
        dueDate: String?,
        photoUris: List<Uri>,
    ): CreateJobResult {
        return try {
            // Blank values are left out of the multipart form entirely.
            fun textBody(v: String?): RequestBody? =
                if (v.isNullOrBlank()) null else v.toRequestBody("text/plain".toMediaTypeOrNull())

            // Numeric ids are never blank after toString, so they are always sent. The non-null
            // stockNumber is still dropped when blank, and optional fields such as licensePlate
            // are left out when null, "" or whitespace.
            val fields = buildMap {
                textBody(actingUserId.toString())?.let { put("acting_user_id", it) }
                textBody(getDeviceId())?.let { put("device_id", it) }
                textBody(customerId.toString())?.let { put("customer_id", it) }
                textBody(stockNumber)?.let { put("stock_number", it) }
                textBody(washTypeId.toString())?.let { put("wash_type_id", it) }
                textBody(serviceTypeId.toString())?.let { put("service_type_id", it) }
                textBody(licensePlate)?.let { put("license_plate", it) }
                textBody(purchaseOrderNumber)?.let { put("purchase_order_number", it) }
                textBody(notes)?.let { put("notes", it) }
                textBody(dueDate)?.let { put("due_date", it) }
            }

            // The index comes from the original list, so a skipped Uri leaves a gap. For example,
            // three Uris with the second unreadable give photos[0] and photos[2].
            val photoParts = photoUris.mapIndexedNotNull { index, uri ->
                uriToMultipart(uri, "photos[$index]")
            }

            val response = api.createJob(siteId, fields, photoParts)
            val body = response.body() ?: parseErrorBody<CreateJobResponse>(response)
            val data = body?.data

            // Branches are checked in order: success first, then 422 before the generic error, so
            // validation failures return field errors. A 422 whose body could not be parsed gives
            // an empty map. A 2xx reply with null data is not 422, so it falls to the generic
            // error.
            when {
                response.isSuccessful && data != null -> CreateJobResult.Success(data)
                response.code() == 422 -> CreateJobResult.ValidationError(body?.errors ?: emptyMap())
                else -> CreateJobResult.Error(body?.message ?: "Could not create this job. Please try again.")
            }
        } catch (e: IOException) {
            CreateJobResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "createJob failed", e)
            CreateJobResult.Error("Unexpected error.")
        }
    }

    /**
     * Sends one part named "photos" without an index. The early return below exits the whole
     * function with an error before any network call.
     */
    suspend fun uploadPhotoToExistingJob(
        siteId: Int,
        vehicleId: Int,
        actingUserId: Int,
        uri: Uri,
    ): ApiResult<Unit> {
        return try {
            val part = uriToMultipart(uri, "photos")
                ?: return ApiResult.Error("Could not read the captured photo.")
            // Unlike createJob, the device id is sent even when blank, because no blank check is
            // applied here.
            val deviceIdBody = getDeviceId().toRequestBody("text/plain".toMediaTypeOrNull())
            val actingUserIdBody = actingUserId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val response = api.uploadPhoto(siteId, vehicleId, deviceIdBody, actingUserIdBody, part)
            val body = response.body() ?: parseErrorBody<VehicleImagesResponse>(response)
            // Success depends only on the status code, so a 2xx reply with an empty body still
            // counts as uploaded.
            if (response.isSuccessful) {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Error(body?.message ?: "Upload failed. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "uploadPhotoToExistingJob failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    /**
     * Returns the whole response body on success, not an inner data field.
     */
    suspend fun getJob(siteId: Int, vehicleId: Int): ApiResult<VehicleDetailResponse> {
        return try {
            val deviceId = getDeviceId()
            val response = api.showJob(siteId, vehicleId, deviceId)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                ApiResult.Success(body)
            } else {
                ApiResult.Error("Could not load job details. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "getJob failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    /**
     * Besides the acting user and device id, only notes is set; the request's other fields keep
     * their declared defaults.
     */
    suspend fun updateJobNotes(
        siteId: Int,
        vehicleId: Int,
        actingUserId: Int,
        notes: String,
    ): JobActionResult = updateJob(siteId, vehicleId, UpdateJobRequest(
        actingUserId = actingUserId, deviceId = getDeviceId(), notes = notes,
    ))

    /**
     * Same pattern as updateJobNotes, but only dueDate is set, as a string passed through
     * unchanged.
     */
    suspend fun updateJobDueDate(
        siteId: Int,
        vehicleId: Int,
        actingUserId: Int,
        dueDate: String,
    ): JobActionResult = updateJob(siteId, vehicleId, UpdateJobRequest(
        actingUserId = actingUserId, deviceId = getDeviceId(), dueDate = dueDate,
    ))

    /**
     * Shared sender for the partial job updates. On success it returns the response's data, not a
     * vehicle field as in updateStatus.
     */
    private suspend fun updateJob(
        siteId: Int,
        vehicleId: Int,
        request: UpdateJobRequest,
    ): JobActionResult {
        return try {
            val response = api.updateJob(siteId, vehicleId, request)
            val body = response.body() ?: parseErrorBody<UpdateJobResponse>(response)
            val data = body?.data
            if (response.isSuccessful && data != null) {
                JobActionResult.Success(data)
            } else {
                JobActionResult.Error(body?.message ?: "Could not update this job. Please try again.")
            }
        } catch (e: IOException) {
            JobActionResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "updateJob failed", e)
            JobActionResult.Error("Unexpected error.")
        }
    }

    /**
     * Wraps the single image id in a one-element list for the batch-delete endpoint.
     */
    suspend fun deleteVehiclePhoto(
        siteId: Int,
        vehicleId: Int,
        actingUserId: Int,
        imageId: Int,
    ): ApiResult<Unit> {
        return try {
            val deviceId = getDeviceId()
            val request = DeleteImagesRequest(
                actingUserId = actingUserId,
                deviceId = deviceId,
                imageIds = listOf(imageId),
            )
            val response = api.deleteImages(siteId, vehicleId, request)
            val body = response.body() ?: parseErrorBody<VehicleImagesResponse>(response)
            // As with uploads, the outcome depends only on the status code; a parsed body is
            // needed only for the error message.
            if (response.isSuccessful) {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Error(body?.message ?: "Could not delete this photo. Please try again.", httpCode = response.code())
            }
        } catch (e: IOException) {
            ApiResult.Error("Couldn't reach the server. Check your connection and try again.")
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("VehicleRepository", "deleteVehiclePhoto failed", e)
            ApiResult.Error("Unexpected error.")
        }
    }

    /**
     * The function is inline so that T can be reified, which makes T::class.java available to Gson
     * at runtime. A fresh Gson is built on each call.
     */
    private inline fun <reified T> parseErrorBody(response: Response<T>): T? {
        // string() reads the OkHttp error body to its end, so the body can be read only once per
        // response; each caller reaches this at most once.
        val raw = response.errorBody()?.string()
        // An absent or blank error body gives null, so callers fall back to their default message.
        if (raw.isNullOrBlank()) return null
        // Malformed or mismatched JSON also gives null rather than throwing, and the caller again
        // uses its fallback.
        return try {
            Gson().fromJson(raw, T::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns null for any unreadable source and logs the cause, so callers can skip the photo or
     * report it. The content type is always image/jpeg, whatever the source format.
     */
    private fun uriToMultipart(uri: Uri, paramName: String): MultipartBody.Part? {
        return try {
            // A file URI is streamed from disk when the request is sent, while other schemes are
            // read into memory first.
            val file = if (uri.scheme == "file") {
                // A file URI with no path fails requireNotNull, and the catch below turns that
                // into a null part; a missing or unreadable file is skipped here, before the send.
                File(requireNotNull(uri.path)).takeIf { it.isFile && it.canRead() } ?: return null
            } else {
                // openInputStream may return null, which yields a null part. use closes the stream
                // after readBytes has loaded the whole image.
                val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                val bytes = inputStream.use { it.readBytes() }
                val req = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                // This return exits uriToMultipart directly, so the two lines after the if run
                // only for file URIs. Names are built from the current time in milliseconds, as
                // photo_<millis>.jpg.
                return MultipartBody.Part.createFormData(
                    paramName,
                    "photo_${System.currentTimeMillis()}.jpg",
                    req,
                )
            }
            // The file is read only when OkHttp writes the request, so a file deleted after the
            // check above fails at send time.
            val req = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            MultipartBody.Part.createFormData(paramName, file.name, req)
        } catch (e: Exception) {
            Log.e("VehicleRepository", "uriToMultipart failed for $uri", e)
            null
        }
    }
}
