/*
 * Job update body; Gson writes the user and device ids under snake_case keys, while notes and due
 * date are optional.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateJobRequest(
    @SerializedName("acting_user_id") val actingUserId: Int,
    @SerializedName("device_id") val deviceId: String,
    val notes: String? = null,
    @SerializedName("due_date") val dueDate: String? = null
)
