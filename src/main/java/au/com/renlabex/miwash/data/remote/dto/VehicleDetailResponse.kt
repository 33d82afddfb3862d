/*
 * Holds one vehicle record from Gson-parsed JSON, plus an optional due-date policy.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VehicleDetailResponse(
    val data: VehicleDto,
    @SerializedName("due_date_policy") val dueDatePolicy: DueDatePolicyDto? = null
)
