package au.com.renlabex.miwash.data.remote

/**
 * JSON error body of a failed call: a message and, for validation failures, messages per field.
 */
data class ApiErrorBody(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null,
)
