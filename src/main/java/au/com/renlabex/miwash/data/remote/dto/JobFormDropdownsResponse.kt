/*
 * Wraps the job-form dropdown payload with its creator, operator permissions and due-date policy,
 * and any of these may be null.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class JobFormDropdownsResponse(
    val data: JobFormDropdownsData?,
    val creator: ClockUserDto?,
    @SerializedName("operator_permissions") val operatorPermissions: OperatorPermissionsDto?,
    // Due-date policy for the job form.
    @SerializedName("due_date_policy") val dueDatePolicy: DueDatePolicyDto? = null
)
