package au.com.renlabex.miwash.data.remote

import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each call to the current environment's base URL: the path below Retrofit's placeholder
 * base URL is moved under [EnvironmentHolder.currentBaseUrl].
 */
class DynamicBaseUrlInterceptor @Inject constructor(
    private val environmentHolder: EnvironmentHolder,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit's base is LIVE_BASE_URL, so LIVE_BASE_URL + "jobs?page=2" leaves "jobs?page=2",
        // which then goes after currentBaseUrl.
        val relative = request.url.toString().removePrefix(EnvironmentHolder.LIVE_BASE_URL)
        val url = (environmentHolder.currentBaseUrl + relative).toHttpUrl()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
