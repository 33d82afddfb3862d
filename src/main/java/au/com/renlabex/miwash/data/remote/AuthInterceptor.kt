/*
 * OkHttp interceptor that asks every call for a JSON response and attaches the stored token as a
 * bearer header.
 */
package au.com.renlabex.miwash.data.remote

import au.com.renlabex.miwash.data.local.SecureTokenStorage
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored bearer token to each call when there is one.
 */
class AuthInterceptor @Inject constructor(
    private val tokenStorage: SecureTokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenStorage.getSanctumToken()
        val request = chain.request().newBuilder().header("Accept", "application/json")
        // A null or blank token leaves out the Authorization header, so the call goes out without
        // credentials.
        if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
        return chain.proceed(request.build())
    }
}
