package au.com.renlabex.miwash.data.repository

/** Outcome of a fetch-and-validate of the backend `service-types` mapping. */
sealed class ServiceTypeFetchResult {
    /** Validated and active in memory (and persisted, best-effort). */
    object Success : ServiceTypeFetchResult()

    /**
     * Transport/unexpected failure or a malformed/incomplete payload. Any previously active in-memory
     * mapping (e.g. hydrated from the persisted cache) is left untouched.
     */
    data class Error(val message: String) : ServiceTypeFetchResult()
}
