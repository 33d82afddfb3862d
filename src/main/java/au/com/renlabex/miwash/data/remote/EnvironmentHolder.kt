package au.com.renlabex.miwash.data.remote

/**
 * The server environment this pad talks to ("dev" or live), read by every call through
 * [DynamicBaseUrlInterceptor]. Live until [setEnvironment] says otherwise.
 */
class EnvironmentHolder {
    /**
     * Volatile so a switch made on one thread is seen by interceptors running on OkHttp's threads.
     */
    @Volatile
    var currentEnvironment: String = LIVE
        private set

    fun setEnvironment(environment: String) {
        // Any value other than DEV falls back to LIVE, so only these two environments can be
        // selected.
        currentEnvironment = if (environment == DEV) DEV else LIVE
    }

    val currentBaseUrl: String
        get() = if (currentEnvironment == DEV) DEV_BASE_URL else LIVE_BASE_URL

    /** Where the server's stored files (job photos) are served from. */
    val currentStorageBaseUrl: String
        get() = if (currentEnvironment == DEV) DEV_STORAGE_BASE_URL else LIVE_STORAGE_BASE_URL

    companion object {
        const val LIVE = "live"
        const val DEV = "dev"

        // Server settings: both environments point at this machine's loopback, where the
        // back end of stubs/ listens.
        const val LIVE_BASE_URL = "http://127.0.0.1:8787/api/"
        const val DEV_BASE_URL = "http://127.0.0.1:8787/dev/api/"
        const val LIVE_STORAGE_BASE_URL = "http://127.0.0.1:8787/storage/"
        const val DEV_STORAGE_BASE_URL = "http://127.0.0.1:8787/storage/"
    }
}
