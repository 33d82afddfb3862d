/*
 * Admin PIN check reply; besides the message it may carry sites and the device, or a lock flag,
 * the attempts remaining and the lock end as text.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ValidateAdminPinResponse(
    val message: String,
    val sites: List<SiteDto>? = null,
    val device: SiteDeviceDto? = null,
    val locked: Boolean? = null,
    @SerializedName("attempts_remaining") val attemptsRemaining: Int? = null,
    @SerializedName("locked_until") val lockedUntil: String? = null
)
