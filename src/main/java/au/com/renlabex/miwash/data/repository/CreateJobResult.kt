/*
 * Sealed outcome of creating a job: the created vehicle, per-field validation messages, or a
 * general error message.
 */
package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

sealed class CreateJobResult {
    data class Success(val vehicle: VehicleDto) : CreateJobResult()
    /** Validation errors: field name -> list of messages */
    data class ValidationError(val fieldErrors: Map<String, List<String>>) : CreateJobResult()
    data class Error(val message: String) : CreateJobResult()
}
