/*
 * Describes an open shift by id; the site id, the raw clock-in string and the nested site may be
 * absent.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class OpenShiftDto(
    val id: Int,
    @SerializedName("site_id") val siteId: Int?,
    @SerializedName("clock_in_at") val clockInAt: String?,
    val site: SiteDto?
)
