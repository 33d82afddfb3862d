/*
 * Robolectric UI tests of the wash queue: which jobs each service-type queue lists and in what
 * order, starting, joining and completing a job, cancel and restore, and what a non-admin may do.
 * Users are clocked in at the stub, a queue is opened through openQueue, and the tests act on job
 * cards. Outcomes are read from the confirmation messages, the card texts and the cards' screen
 * positions.
 */
package au.com.renlabex.miwash.washqueue

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.testing.withStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A 1280 by 800 dp screen for every test, unless a test sets its own qualifiers.
 */
@Config(qualifiers = "w1280dp-h800dp")
class WashQueueTest : AppTest() {

    private fun exists(matcher: SemanticsMatcher, unmerged: Boolean = false) =
        compose.onAllNodes(matcher, useUnmergedTree = unmerged).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(matcher: SemanticsMatcher, unmerged: Boolean = false) =
        compose.waitUntil(15_000) { exists(matcher, unmerged) }

    /**
     * The clickable node whose merged text includes [text]. Using it fails if more than one node
     * matches.
     */
    private fun card(text: String) = compose.onNode(hasText(text) and hasClickAction())

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Each given text must match zero nodes in the merged tree.
     */
    private fun absent(vararg texts: String) = texts.forEach { compose.onAllNodesWithText(it).assertCountEquals(0) }

    /**
     * The card's top edge in root coordinates. A smaller value sits higher, so the comparisons
     * below check list order.
     */
    private fun top(text: String) = card(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    @Config(qualifiers = "w411dp-h891dp") // phone: list and selected job stacked
    fun startWaitingServiceJob() {
        backend.clockIn("1357")
        openQueue("Alex Admin", "Service Wash")
        waitForText("STK1001")
        card("STK1001").performClick()
        click("Start")
        waitForText("You've successfully started this wash job as Alex Admin.")
        click("Close")
        waitFor(hasText("STK1001") and hasText("In Progress") and hasClickAction())
    }

    @Test
    fun queueShowsItsServiceTypeByDueDateWithItsThresholds() {
        // Service Wash near after 1 min, over after 20: the seed's job 4 started 12 minutes ago.
        withStore { setTimingThresholds(120, 0, 150, 0, 1, 0, 20, 0) }
        backend.clockIn("1357")
        openQueue("Alex Admin", "Car Detail")
        waitForText("DET001")
        // Car Detail lists DET001, DET003 and DET002 from top to bottom, and no Service Wash jobs.
        assertTrue(top("DET001") < top("DET003") && top("DET003") < top("DET002"))
        absent("STK1001", "STK1002")
        compose.onNodeWithText("Add Job").assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        card("Service Wash").performClick()
        waitForText("STK1001")
        // Service Wash puts STK1002 above STK1001. The Car Detail job and the completed STK0999
        // stay out of the open list.
        assertTrue(top("STK1002") < top("STK1001"))
        absent("DET001", "STK0999", "STK2001")
        waitForText("Near Timeframe")

        click("Completed")
        waitForText("STK0999")
        absent("STK1001", "STK1002")
    }

    @Test
    fun startThenSecondUserJoinsThenComplete() {
        backend.clockIn("1357")
        backend.clockIn("2468")
        openQueue("Alex Admin", "Service Wash")
        waitForText("STK1001")
        card("STK1001").performClick()
        // On a waiting job the user sees Start, not Join.
        absent("Join")
        click("Start")
        waitForText("You've successfully started this wash job as Alex Admin.")
        click("Close & Go Home")
        waitForText("Main Yard")
        // Going Home clears the selection, so openQueue can then select Sam Washer.
        compose.onAllNodes(hasContentDescription("Selected")).assertCountEquals(0)

        openQueue("Sam Washer", "Service Wash")
        waitForText("STK1001")
        card("STK1001").performClick()
        // Once the job is started, the second user sees Join instead of Start.
        absent("Start")
        click("Join")
        waitForText("You've successfully joined this wash job as Sam Washer.")
        click("Close")
        // Both names appear in the staff description, which is found in the unmerged tree.
        waitFor(hasContentDescription("Staff: Alex Admin, Sam Washer"), unmerged = true)

        card("STK1001").performClick()
        // Here the user who joined completes the job, which then shows under Completed.
        click("Complete")
        waitForText("You've successfully completed this wash job as Sam Washer.")
        click("Close")
        click("Completed")
        waitForText("STK1001")
    }

    @Test
    fun cancelDeletesServiceJobButKeepsDetailJobWithPurchaseOrder() {
        backend.clockIn("1357")
        openQueue("Alex Admin", "Service Wash")
        waitForText("STK1001")
        card("STK1001").performClick()
        // Cancelling a Service Wash job deletes it, so its card disappears. A Car Detail job with
        // a purchase order stays listed as Cancelled and can be restored to Waiting.
        confirmAction("Cancel", "permanently deleted", "This job was cancelled and permanently deleted.")
        waitForNoText("STK1001")

        compose.onNodeWithContentDescription("Back").performClick()
        card("Car Detail").performClick()
        waitForText("DET001")
        card("DET001").performClick()
        confirmAction("Cancel", "still linked to its purchase order", "This job was cancelled.")
        waitFor(hasText("DET001") and hasText("Cancelled") and hasClickAction())

        card("DET001").performClick()
        confirmAction("Restore", "return to Waiting", "This job was restored to Waiting.")
        waitFor(hasText("DET001") and hasText("Waiting") and hasClickAction())
    }

    @Test
    fun serviceWasherMayAddServiceJobsOnlyAndCannotCancel() {
        // Sam Washer may add and open Service Wash jobs but gets no Cancel. In Car Detail there is
        // no Add Job, and DET003 offers no Restore.
        backend.clockIn("2468")
        openQueue("Sam Washer", "Service Wash")
        waitForText("STK1001")
        compose.onNodeWithText("Add Job").assertExists()
        card("STK1001").performClick()
        compose.onNodeWithText("Start").assertExists()
        absent("Cancel")
        click("Details")
        waitForText("Job Details")

        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Queue")
        compose.onNodeWithContentDescription("Back").performClick()
        card("Car Detail").performClick()
        waitForText("DET001")
        absent("Add Job")
        card("DET003").performClick()
        absent("Restore")
    }
}
