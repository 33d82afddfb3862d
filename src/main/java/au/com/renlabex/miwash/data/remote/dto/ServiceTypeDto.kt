/*
 * Carries one service type from the API, with system_key mapped onto systemKey by Gson.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ServiceTypeDto(
    val id: Int,
    val name: String,
    val description: String? = null,
    @SerializedName("system_key") val systemKey: String? = null,
)
