/*
 * Describes one site user with role names, clock-in state and an optional active job, with
 * snake_case JSON keys mapped by Gson.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SiteUserDto(
    val id: Int,
    val name: String,
    val roles: List<String>,
    @SerializedName("can_cancel_wash_jobs") val canCancelWashJobs: Boolean = false,
    @SerializedName("is_clocked_in") val isClockedIn: Boolean,
    @SerializedName("active_job") val activeJob: ActiveJobDto? = null,
)
