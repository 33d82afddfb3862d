package au.com.renlabex.miwash.data.remote

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * Runs a Retrofit call and converts every outcome (success, structured API error,
 * network failure, unexpected exception) into an [ApiResult] instead of throwing; only a
 * cancellation of the calling coroutine is rethrown.
 */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): ApiResult<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                ApiResult.Success(body)
            } else {
                ApiResult.Error(message = "Empty response from server.", httpCode = response.code())
            }
        } else {
            // The error body can be read only once, so it is read here and reused for parsing.
            val errorBody = response.errorBody()?.string()
            val parsed = errorBody?.let { raw ->
                try {
                    Gson().fromJson(raw, ApiErrorBody::class.java)
                } catch (e: Exception) {
                    // A non-JSON error body falls back to the generic message below rather than
                    // failing the call.
                    null
                }
            }
            ApiResult.Error(
                message = parsed?.message ?: "Something went wrong. Please try again.",
                errors = parsed?.errors ?: emptyMap(),
                httpCode = response.code()
            )
        }
    } catch (e: IOException) {
        ApiResult.Error(message = "Couldn't reach the server. Check your connection and try again.")
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        ApiResult.Error(message = e.message ?: "Unexpected error.")
    }
}
