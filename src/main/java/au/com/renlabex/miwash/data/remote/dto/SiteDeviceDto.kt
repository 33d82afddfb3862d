/*
 * Links a device to a site and service type; Gson maps snake_case keys, and ids or nested objects
 * may be null.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SiteDeviceDto(
    val id: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("site_id") val siteId: Int?,
    @SerializedName("service_type_id") val serviceTypeId: Int?,
    @SerializedName("restrict_other_roles") val restrictOtherRoles: Boolean = false,
    val site: SiteDto?,
    @SerializedName("service_type") val serviceType: ServiceTypeDto?,
)
