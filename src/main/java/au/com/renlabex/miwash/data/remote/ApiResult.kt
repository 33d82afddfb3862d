package au.com.renlabex.miwash.data.remote

/**
 * Outcome of a remote call: the parsed body, or a message with any field errors and the HTTP
 * code (null when no response arrived).
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()

    /**
     * Error is an ApiResult<Nothing>, so covariance lets it stand for any ApiResult<T>.
     */
    data class Error(
        val message: String,
        val errors: Map<String, List<String>> = emptyMap(),
        val httpCode: Int? = null,
    ) : ApiResult<Nothing>()
}
