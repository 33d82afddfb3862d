/*
 * Login result with user, operator permissions, site device and token; every field is nullable, so
 * a partial body still maps.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PinLoginResponse(
    val user: UserDto?,
    @SerializedName("operator_permissions") val operatorPermissions: OperatorPermissionsDto?,
    @SerializedName("site_device") val siteDevice: SiteDeviceDto?,
    val token: String?,
    @SerializedName("token_type") val tokenType: String?
)
