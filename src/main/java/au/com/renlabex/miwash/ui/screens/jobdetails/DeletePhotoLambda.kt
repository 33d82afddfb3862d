/*
 * Wraps a photo's delete callback as a no-argument action that passes that image's id when
 * invoked.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import au.com.renlabex.miwash.data.remote.dto.VehicleImageDto

internal class DeletePhotoLambda(
    private val onDeletePhotoTapped: (Int) -> Unit,
    private val image: VehicleImageDto,
) : Function0<Unit> {

    override fun invoke() = onDeletePhotoTapped(image.id)
}
