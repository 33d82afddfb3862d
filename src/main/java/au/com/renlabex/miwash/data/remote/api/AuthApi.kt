/*
 * Retrofit endpoints for PIN login and logout. Logout sends no body and declares Unit, so only its
 * HTTP status carries meaning.
 */
package au.com.renlabex.miwash.data.remote.api

import au.com.renlabex.miwash.data.remote.dto.PinLoginRequest
import au.com.renlabex.miwash.data.remote.dto.PinLoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("auth/login/pin")
    suspend fun loginWithPin(@Body request: PinLoginRequest): Response<PinLoginResponse>

    @POST("auth/logout")
    suspend fun logout(): Response<Unit>
}
