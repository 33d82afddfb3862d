package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Due-date policy: whether weekends are allowed and the timezone the
 * due date is resolved in.
 */
data class DueDatePolicyDto(
    @SerializedName("allow_weekends")
    val allowWeekends: Boolean = false,
    val timezone: String? = null
)
