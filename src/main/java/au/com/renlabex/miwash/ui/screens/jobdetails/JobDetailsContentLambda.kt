package au.com.renlabex.miwash.ui.screens.jobdetails

import androidx.compose.runtime.Composer

import au.com.renlabex.miwash.data.remote.dto.VehicleDto

/**
 * Holds every value the job details content needs so the composable body can be re-invoked later
 * with the same captured inputs.
 */
class JobDetailsContentLambda(
    private val `$dto`: VehicleDto,
    private val `$isAuthenticated`: Boolean,
    private val `$notesDraft`: String,
    private val `$description`: String,
    private val `$canEdit`: Boolean,
    private val `$saving`: Boolean,
    private val `$errorText`: Boolean,
    private val `$isWorking`: Boolean,
    private val `$notesDirty`: Boolean,
    private val `$canStartJob`: Boolean,
    private val `$canJoinJob`: Boolean,
    private val `$canCompleteJob`: Boolean,
    private val `$canAddPhotos`: String,
    private val `$viewerImages`: String,
    private val `$onNotesChanged`: (String) -> Unit,
    private val `$onSaveNotesTapped`: () -> Unit,
    private val `$onDeletePhotoTapped`: (Int) -> Unit,
    private val `$key`: (Int, Any?) -> Any,
    private val `$onAddPhotosTapped`: () -> Unit,
    private val `$onStartJobTapped`: () -> Unit,
    private val `$onJoinJobTapped`: (Int) -> Unit,
    private val `$onCompleteJobTapped`: (Int) -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$dirty`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed flags are passed as force, while the captured changed, changed1 and
     * dirty masks stay the ones recorded when this object was built.
     */
    override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
        // Arguments map one to one onto same-named fields; a reordered or dropped field would hand
        // the wrong value to the body.
        return jobDetailsLambda(
            dto = this.`$dto`,
            isAuthenticated = this.`$isAuthenticated`,
            notesDraft = this.`$notesDraft`,
            description = this.`$description`,
            canEdit = this.`$canEdit`,  // 4
            saving = this.`$saving`,
            errorText = this.`$errorText`,
            isWorking = this.`$isWorking`,
            notesDirty = this.`$notesDirty`,
            canStartJob = this.`$canStartJob`,  // 9
            canJoinJob = this.`$canJoinJob`,  // 10
            canCompleteJob = this.`$canCompleteJob`,  // 11
            canAddPhotos = this.`$canAddPhotos`,
            viewerImages = this.`$viewerImages`,
            onNotesChanged = this.`$onNotesChanged`,  // 14
            onSaveNotesTapped = this.`$onSaveNotesTapped`,  // 15
            onDeletePhotoTapped = this.`$onDeletePhotoTapped`,  // 16
            key = this.`$key`,  // 17
            onAddPhotosTapped = this.`$onAddPhotosTapped`,  // 18
            onStartJobTapped = this.`$onStartJobTapped`,  // 19
            onJoinJobTapped = this.`$onJoinJobTapped`,  // 20
            onCompleteJobTapped = this.`$onCompleteJobTapped`,  // 21
            `$composer` = `$composer`,
            `$changed` = this.`$changed`,
            `$changed1` = this.`$changed1`,
            `$dirty` = this.`$dirty`,
            `$force` = `$changed`,
        )
    }
}
