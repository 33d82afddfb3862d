/*
 * Reply to device configuration: a message plus the site device, which may be null.
 */
package au.com.renlabex.miwash.data.remote.dto

data class ConfigureDeviceResponse(
    val message: String,
    val data: SiteDeviceDto?
)
