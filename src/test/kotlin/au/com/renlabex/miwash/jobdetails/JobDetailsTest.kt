/*
 * Robolectric UI tests that walk from Home into a job's Details screen and check notes, the
 * read-only rules for completed jobs, cancel and restore, photos and the due date. Each test
 * starts with openDetails, which clocks the user in at the stub and then walks Home, queue, job,
 * Details through the AppTest helpers. Results are checked twice: on screen through Compose
 * semantics, and in the stub's stored job, which stubJob fetches raw as a status code and a JSON
 * body.
 */
package au.com.renlabex.miwash.jobdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.ui.screens.jobdetails.formatTimestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job Details reached through the app: Home -> Service Wash queue -> a job -> Details. */
@Config(qualifiers = "w1280dp-h800dp")
class JobDetailsTest : AppTest() {

    /**
     * Goes Home, then the queue, the job card and Details, waiting at each step so the next tap
     * finds its node. [completed] first switches the queue to its Completed list. Vehicle
     * Information marks the Details screen as loaded.
     */
    private fun openDetails(pin: String, user: String, job: String, completed: Boolean = false, tile: String = "Service Wash") {
        backend.clockIn(pin)
        openQueue(user, tile)
        if (completed) tap("Completed")
        waitForText(job)
        compose.onNodeWithText(job).performClick()
        waitForText("Details")
        tap("Details")
        waitForText("Vehicle Information")
    }

    /** Opens the due-date picker, types [date] (month, day, year) and takes the default time. */
    private fun pickDueDate(date: String) {
        tap("Change")
        // The picker is switched to text input so that the date can be typed in.
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Date")).performTextReplacement(date)
        tap("Next")
        waitForText("OK")
        tap("OK")
    }

    /**
     * Reads a vehicle record straight from the stub as (status code, JSON body). Each id below is
     * the record a test reads for its job, for example 3 for STK1001.
     */
    private fun stubJob(id: Int) = backend.call("GET", "v1/device/sites/1/vehicles/$id?device_id=${backend.deviceId}")

    @Test
    fun editsAndSavesNotesThenGoesHome() {
        openDetails("1357", "Alex Admin", "STK1001")
        listOf("City Fleet Rentals", "Standard Wash", "Waiting").forEach { compose.onNodeWithText(it).assertExists() }
        // Save Notes is disabled until the notes change. The single editable node on screen is the
        // notes field.
        compose.onNodeWithText("Save Notes").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("Wax the wheels")
        tap("Save Notes")
        waitForText("You've successfully updated this job's notes as Alex Admin.")
        assertTrue(stubJob(3).second.contains("\"notes\":\"Wax the wheels\""))
        tap("Close & Go Home")
        waitForNoText("Vehicle Information")
        // Main Yard is the site name that DeviceSetup pairs by default, so seeing it means Home is
        // back.
        waitForText("Main Yard")
    }

    @Test
    fun completedJobIsReadOnlyForNonAdmin() {
        // Sam Washer is not an admin, so on a completed job Save Notes and Change are disabled,
        // and Add Photo and Cancel Job are not in the tree at all.
        openDetails("2468", "Sam Washer", "STK0999", completed = true)
        waitForText("Only Admins can edit completed jobs.")
        compose.onNodeWithText("Save Notes").assertIsNotEnabled()
        compose.onNodeWithText("Change").assertIsNotEnabled()
        assertTrue(compose.onAllNodes(hasText("Add Photo")).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(hasText("Cancel Job")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun adminMayEditCompletedJobWhoseStarterAndTimesShow() {
        openDetails("1357", "Alex Admin", "STK0999", completed = true)
        val job = stubJob(5).second
        listOf("start_time", "finish_time").forEach { key ->
            val raw = Regex("\"$key\":\"([^\"]+)\"").find(job)!!.groupValues[1]
            compose.onNodeWithText(formatTimestamp(raw)).assertExists()
        }
        // Searched in the unmerged tree, where the label and the name are separate nodes that can
        // match as siblings.
        compose.onNode(hasText("Started By") and hasAnySibling(hasText("Sam Washer")), useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Only Admins can edit completed jobs.").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("Recheck tyres")
        compose.onNodeWithText("Save Notes").assertIsEnabled()
    }

    @Test
    fun cancellingDetailJobWithPurchaseOrderKeepsItUntilRestored() {
        openDetails("1357", "Alex Admin", "DET001", tile = "Car Detail")
        // A Car Detail job with a purchase order is only marked Cancelled, so Restore Job takes
        // the place of Cancel Job. Restoring sets the stub's status back to waiting.
        confirmAction("Cancel Job", "still linked to its purchase order", "This job was cancelled.")
        waitForText("Restore Job")
        compose.onNodeWithText("Cancelled").assertExists()
        confirmAction("Restore Job", "return to Waiting", "This job was restored to Waiting.")
        waitForText("Cancel Job")
        assertTrue(stubJob(1).second.contains("\"status\":\"waiting\""))
    }

    @Test
    fun cancellingServiceJobDeletesItAndGoesBack() {
        openDetails("1357", "Alex Admin", "STK1001")
        tap("Cancel Job")
        waitForText("Confirm")
        tap("Confirm")
        waitForNoText("Vehicle Information")
        // A Service Wash job is deleted instead, so the stub answers 404.
        assertEquals(404, stubJob(3).first)
    }

    @Test
    fun uploadsAndDeletesPhoto() {
        openDetails("1357", "Alex Admin", "STK1001")
        waitForText("No photos yet.")
        // CAMERA is granted up front, and the lines below expect the tap to start the capture
        // activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tap("Add Photo")
        compose.waitForIdle()
        val camera = shadowOf(compose.activity)
        // Robolectric starts no camera. This takes the intent the screen sent for a result.
        val request = camera.nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Replies with an 8 by 8 bitmap in the data extra, the form a capture returns when no
        // output URI is given. The result is delivered on the UI thread.
        compose.runOnUiThread { camera.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", photo)) }
        waitForText("You've successfully added a photo to this job as Alex Admin.")
        tap("Close")
        waitForNoText("No photos yet.")
        assertTrue(stubJob(3).second.contains("\"image_path\""))
        // Tapping the thumbnail, the clickable node beside the delete button, opens a viewer
        // showing Photo 1, which Close shuts.
        compose.onNode(hasClickAction() and hasAnySibling(hasContentDescription("Delete photo"))).performClick()
        compose.onNodeWithContentDescription("Photo 1").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()

        compose.onNodeWithContentDescription("Delete photo").performClick()
        waitForText("You've successfully deleted a photo from this job as Alex Admin.")
        tap("Close")
        waitForText("No photos yet.")
        assertTrue(stubJob(3).second.contains("\"images\":[]"))
    }

    @Test
    fun dueDateChangeRefusesPastAndSavesFuture() {
        openDetails("1357", "Alex Admin", "STK1001")
        val before = stubJob(3).second
        // Dates are typed as month, day, year. 01062020 is 6 January 2020, which is in the past,
        // so it is refused: no Success! shows and the stub's record is unchanged.
        pickDueDate("01062020")
        waitForText("The due date can't be in the past.")
        assertTrue(compose.onAllNodes(hasText("Success!")).fetchSemanticsNodes().isEmpty())
        assertEquals(before, stubJob(3).second)

        // 06012030 is 1 June 2030, so the stored due_date begins with 2030-.
        pickDueDate("06012030")
        waitForText("You've successfully updated this job's Due Date as Alex Admin.")
        assertTrue(stubJob(3).second.contains("\"due_date\":\"2030-"))
    }
}
