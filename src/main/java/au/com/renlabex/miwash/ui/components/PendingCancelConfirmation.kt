/*
 * Pairs a job DTO with a CancelMode and a hard-delete flag.
 */
package au.com.renlabex.miwash.ui.components

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

data class PendingCancelConfirmation(
    val job: VehicleDto,
    val mode: CancelMode,
    val isHardDelete: Boolean,
)
