/*
 * Maps a vehicle record from JSON through Gson, binding snake_case keys with @SerializedName and
 * holding nested customer, wash type, service type, user and image objects along with optional
 * lists and maps. Two kinds of helper sit on the record: status helpers compare the raw status
 * string, and permission properties check the action-key list for fixed keys.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VehicleDto(
    val id: Int,
    @SerializedName("site_id") val siteId: Int,
    @SerializedName("customer_id") val customerId: Int?,
    @SerializedName("license_plate") val licensePlate: String?,
    @SerializedName("stock_number") val stockNumber: String?,
    @SerializedName("service_type_id") val serviceTypeId: Int?,
    @SerializedName("wash_type_id") val washTypeId: Int?,
    @SerializedName("purchase_order_id") val purchaseOrderId: Int?,
    @SerializedName("purchase_order_number") val purchaseOrderNumber: String?,
    val notes: String?,
    val status: String,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("finish_time") val finishTime: String?,
    @SerializedName("due_date") val dueDate: String? = null,
    @SerializedName("created_by") val createdBy: Int?,
    @SerializedName("operator_id") val operatorId: Int?,
    val customer: CustomerDto?,
    @SerializedName("wash_type") val washType: WashTypeDto?,
    @SerializedName("service_type") val serviceType: ServiceTypeDto?,
    val creator: UserDto?,
    val operator: UserDto?,
    @SerializedName("completed_by") val completedBy: UserDto? = null,
    val images: List<VehicleImageDto>? = null,
    @SerializedName("thumbnail_image") val thumbnailImage: VehicleImageDto?,
    val collaborators: List<VehicleCollaboratorDto>? = null,
    @SerializedName("available_actions") val availableActions: Map<String, AvailableActionDto>? = null,
    @SerializedName("available_action_keys") val availableActionKeys: List<String>? = null,
    @SerializedName("job_source_tracking") val jobSourceTracking: JobSourceTrackingDto? = null
) {
    // Status checks compare against exact lowercase strings, so any other status value makes all
    // four return false.
    fun isWaiting() = status == "waiting"
    fun isInProgress() = status == "in_progress"
    fun isCompleted() = status == "completed"
    fun isCancelled() = status == "cancelled"
    // Each permission property reads only availableActionKeys and never the availableActions map.
    // A null list or a missing key both yield false through the == true comparison. For example,
    // keys ["join_wash"] make canJoin true and canStart false.
    val canStart get() = availableActionKeys?.contains("start_wash") == true
    val canJoin get() = availableActionKeys?.contains("join_wash") == true
    val canComplete get() = availableActionKeys?.contains("complete_wash") == true
    val canCancel get() = availableActionKeys?.contains("cancel_wash") == true
    val canUncancel get() = availableActionKeys?.contains("uncancel_wash") == true
}
