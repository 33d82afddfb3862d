/*
 * Represents an action on one job: either start or join it, or complete it.
 */
package au.com.renlabex.miwash.ui.screens.washqueue

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

sealed class PendingJobAction {
    data class StartOrJoin(val job: VehicleDto) : PendingJobAction()
    data class Complete(val job: VehicleDto) : PendingJobAction()
}
