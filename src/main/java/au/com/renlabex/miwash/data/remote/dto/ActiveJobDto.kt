/*
 * Gson maps snake_case JSON keys onto two nullable vehicle identifier fields.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ActiveJobDto(
    @SerializedName("license_plate") val licensePlate: String?,
    @SerializedName("stock_number") val stockNumber: String?
)
