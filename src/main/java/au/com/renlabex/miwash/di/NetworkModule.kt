/*
 * Hilt module that builds the app-wide network stack: one EnvironmentHolder, an OkHttp client
 * carrying the base-URL and auth interceptors, one Retrofit on that client, and the API interfaces
 * created from it. Every provider is a singleton, so all APIs share one client and one
 * environment. Switching environment on the holder redirects every API at once.
 */
package au.com.renlabex.miwash.di

import au.com.renlabex.miwash.data.remote.AuthInterceptor
import au.com.renlabex.miwash.data.remote.DynamicBaseUrlInterceptor
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.remote.api.AttendanceApi
import au.com.renlabex.miwash.data.remote.api.AuthApi
import au.com.renlabex.miwash.data.remote.api.DeviceConfigApi
import au.com.renlabex.miwash.data.remote.api.DropdownApi
import au.com.renlabex.miwash.data.remote.api.VehicleApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideEnvironmentHolder(): EnvironmentHolder = EnvironmentHolder()

    /**
     * Interceptors run in the order added: the URL is first rewritten to the current environment,
     * then the auth interceptor adds its headers to the rewritten request.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        dynamicBaseUrlInterceptor: DynamicBaseUrlInterceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(dynamicBaseUrlInterceptor)
        .addInterceptor(authInterceptor)
        .build()

    /**
     * The live base URL is fixed here and is also the prefix DynamicBaseUrlInterceptor strips, so
     * an environment switch needs no new Retrofit.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(EnvironmentHolder.LIVE_BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideDeviceConfigApi(retrofit: Retrofit): DeviceConfigApi = retrofit.create(DeviceConfigApi::class.java)

    @Provides
    @Singleton
    fun provideDropdownApi(retrofit: Retrofit): DropdownApi = retrofit.create(DropdownApi::class.java)

    @Provides
    @Singleton
    fun provideVehicleApi(retrofit: Retrofit): VehicleApi = retrofit.create(VehicleApi::class.java)

    @Provides
    @Singleton
    fun provideAttendanceApi(retrofit: Retrofit): AttendanceApi = retrofit.create(AttendanceApi::class.java)

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)
}
