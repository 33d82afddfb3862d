/*
 * Carries the job form's dropdown choices, read from JSON: one required service type plus a list
 * of wash types.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class JobFormDropdownsData(
    @SerializedName("service_type") val serviceType: ServiceTypeDto,
    @SerializedName("wash_types") val washTypes: List<WashTypeDto> = emptyList()
)
