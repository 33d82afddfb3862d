/*
 * Pairs the optional device link with the list of site users.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SiteUsersData(
    @SerializedName("site_device") val siteDevice: SiteDeviceDto?,
    val users: List<SiteUserDto>,
)
