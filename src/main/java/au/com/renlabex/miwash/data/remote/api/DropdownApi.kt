/*
 * Retrofit lookups that feed job-form pickers: customers for a site, and the dropdown sets for one
 * site, device, acting user and service type.
 */
package au.com.renlabex.miwash.data.remote.api

import au.com.renlabex.miwash.data.remote.dto.CustomerDto
import au.com.renlabex.miwash.data.remote.dto.JobFormDropdownsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DropdownApi {
    /**
     * Retrofit leaves a null search out of the query string, so the default call sends only
     * site_id.
     */
    @GET("v1/device/customers")
    suspend fun customers(
        @Query("site_id") siteId: Int,
        @Query("search") search: String? = null
    ): Response<List<CustomerDto>>

    @GET("v1/device/sites/{site}/job-form/dropdowns")
    suspend fun jobFormDropdowns(
        @Path("site") siteId: Int,
        @Query("device_id") deviceId: String,
        @Query("acting_user_id") actingUserId: Int,
        @Query("service_type_id") serviceTypeId: Int
    ): Response<JobFormDropdownsResponse>
}
