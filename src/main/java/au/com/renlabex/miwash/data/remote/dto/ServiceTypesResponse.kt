/*
 * Wraps the API's list of service types under a data key.
 */
package au.com.renlabex.miwash.data.remote.dto

data class ServiceTypesResponse(
    val data: List<ServiceTypeDto> = emptyList(),
)
