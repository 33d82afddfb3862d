package au.com.renlabex.miwash.jobdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import au.com.renlabex.miwash.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job Details reached through the app: Home -> Service Wash queue -> a job -> Details. */
@Config(qualifiers = "w1280dp-h800dp")
class JobDetailsTest : AppTest() {

    /** Clicks the clickable node with [text], scrolling to it first when it sits in a scrolling column. */
    private fun click(text: String) {
        val node = compose.onNode(hasText(text) and hasClickAction())
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    private fun openDetails(pin: String, user: String, job: String, completed: Boolean = false) {
        backend.clockIn(pin)
        waitForText(user)
        compose.onNodeWithText(user).performClick()
        // A single tap on a user card lands after the double-tap window.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Selected")).fetchSemanticsNodes().isNotEmpty() }
        waitForText("Service Wash")
        compose.onNodeWithText("Service Wash").performClick()
        if (completed) {
            waitForText("Completed")
            click("Completed")
        }
        waitForText(job)
        compose.onNodeWithText(job).performClick()
        waitForText("Details")
        click("Details")
        waitForText("Vehicle Information")
    }

    private fun stubJob(id: Int) = backend.call("GET", "v1/device/sites/1/vehicles/$id?device_id=${backend.deviceId}")

    @Test
    fun editsAndSavesNotesThenGoesHome() {
        openDetails("1357", "Alex Admin", "STK1001")
        compose.onNode(hasSetTextAction()).performTextReplacement("Wax the wheels")
        click("Save Notes")
        waitForText("You've successfully updated this job's notes as Alex Admin.")
        assertTrue(stubJob(3).second.contains("\"notes\":\"Wax the wheels\""))
        click("Close & Go Home")
        waitForNoText("Vehicle Information")
        waitForText("Main Yard")
    }

    @Test
    fun completedJobIsReadOnlyForNonAdmin() {
        openDetails("2468", "Sam Washer", "STK0999", completed = true)
        waitForText("Only Admins can edit completed jobs.")
        compose.onNodeWithText("Save Notes").assertIsNotEnabled()
        compose.onNodeWithText("Change").assertIsNotEnabled()
        assertTrue(compose.onAllNodes(hasText("Add Photo")).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(hasText("Cancel Job")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun cancellingServiceJobDeletesItAndGoesBack() {
        openDetails("1357", "Alex Admin", "STK1001")
        click("Cancel Job")
        waitForText("Confirm")
        click("Confirm")
        waitForNoText("Vehicle Information")
        assertEquals(404, stubJob(3).first)
    }

    @Test
    fun uploadsAndDeletesPhoto() {
        openDetails("1357", "Alex Admin", "STK1001")
        waitForText("No photos yet.")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click("Add Photo")
        compose.waitForIdle()
        val camera = shadowOf(compose.activity)
        val request = camera.nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { camera.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", photo)) }
        waitForText("You've successfully added a photo to this job as Alex Admin.")
        click("Close")
        waitForNoText("No photos yet.")
        assertTrue(stubJob(3).second.contains("\"image_path\""))

        compose.onNodeWithContentDescription("Delete photo").performClick()
        waitForText("You've successfully deleted a photo from this job as Alex Admin.")
        click("Close")
        waitForText("No photos yet.")
        assertTrue(stubJob(3).second.contains("\"images\":[]"))
    }

    @Test
    fun pastDueDateIsRefused() {
        openDetails("1357", "Alex Admin", "STK1001")
        val before = stubJob(3).second
        click("Change")
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Date")).performTextReplacement("01062020")
        click("Next")
        waitForText("OK")
        click("OK")
        waitForText("The due date can't be in the past.")
        assertTrue(compose.onAllNodes(hasText("Success!")).fetchSemanticsNodes().isEmpty())
        assertEquals(before, stubJob(3).second)
    }
}
