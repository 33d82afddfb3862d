/*
 * Robolectric UI tests of server configuration on a fresh install: choosing Live, the five-digit
 * admin PIN with its miss count and lockout, the site and service-type form, timing validation and
 * saving. AppTest(setup = null) leaves the stored settings cleared and the device unpaired, so
 * each test starts on Select Server. openForm walks Live, the PIN and the form, and waits both for
 * the site section and for the service types, which arrive separately. Some tests call the stub
 * directly or stop it in order to reach their state.
 */
package au.com.renlabex.miwash.serverconfig

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.ui.screens.serverconfig.TIMING_ORDER_ERROR
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Server configuration from a fresh install, against the stub back end (admin PIN 24680). */
class ServerConfigurationTest : AppTest(setup = null) {

    private fun chooseLive() {
        waitForText("Live")
        compose.onNodeWithText("Live").performClick()
        waitForText("Enter the 5-digit admin PIN")
    }

    private fun submitPin(pin: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(pin)
        compose.onNodeWithText("Continue").performClick()
    }

    private fun openForm() {
        chooseLive()
        submitPin("24680")
        waitForText("Site Assignment")
        // The service types come from their own fetch, which may answer after the PIN check.
        waitForNode(hasContentDescription("Select Service Type"))
    }

    /**
     * Matches only inside a popup, so the menu item is clicked rather than a field that shows the
     * same text.
     */
    private fun pickFromMenu(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isPopup())).performClick()

    /**
     * Scrolls Save into view and returns it for a click or an assertion.
     */
    private fun saveButton() = compose.onNodeWithText("Save").performScrollTo()

    @Test
    fun liveWrongPinThenRightPinSavesAndGoesHome() {
        chooseLive()
        submitPin("11111")
        // One miss leaves 4 of the 5 attempts, the count the lockout test relies on.
        waitForText("Incorrect PIN. 4 attempts remaining.")
        submitPin("24680")
        waitForText("Site Assignment")
        compose.onNodeWithContentDescription("Choose site").performClick()
        pickFromMenu("Main Yard")
        saveButton().performClick()
        // Home is recognised by text beginning "Staff (" together with the saved site name.
        waitForText("Staff (", substring = true)
        waitForText("Main Yard")

        // Opened from Home, Back returns there; saving from there leaves Home as the only screen.
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Select Server")
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Staff (", substring = true)
        compose.onNodeWithContentDescription("Settings").performClick()
        openForm()
        saveButton().performClick()
        waitForText("Staff (", substring = true)
        // Back then finishes the activity, which shows that no screen is left below Home.
        compose.activityRule.scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun pinIsSubmittedOnlyAtFiveDigitsAndLocksOutAfterFiveMisses() {
        chooseLive()
        // Four digits leave Continue disabled, so nothing is sent before the fifth digit.
        compose.onNode(hasSetTextAction()).performTextInput("2468")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        // Four misses straight at the stub, the fifth through the screen starts the lockout.
        repeat(4) {
            // The stub counts these misses for the same device id, so the screen's single try is
            // miss number 5 (4 + 1).
            backend.call("POST", "v1/device/admin-pin/validate", """{"device_id":"${backend.deviceId}","pin":"00000"}""")
        }
        submitPin("00000")
        waitForText("Too many incorrect attempts. Try again later.")
        waitForText("Try again in ", substring = true)
        // Even the right PIN cannot be sent while locked.
        compose.onNode(hasSetTextAction()).performTextReplacement("24680")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
    }

    @Test
    fun nearNotBeforeOverBlocksSave() {
        openForm()
        // Scrolls to the first field labelled [label] and replaces its minutes. onFirst picks one
        // field when the label occurs more than once.
        fun carDetail(label: String, minutes: String) =
            compose.onAllNodesWithText(label).onFirst().performScrollTo().performTextReplacement(minutes)
        // Over at 20 and near at 20 puts near not before over, so the order error shows. Near at
        // 19 clears it.
        carDetail("Over min", "20")
        carDetail("Near min", "20")
        waitForText(TIMING_ORDER_ERROR)
        // Save is refused: the form stays on screen, and a fresh read of the store still reports
        // the device as unconfigured.
        saveButton().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Site Assignment").assertExists()
        val store = DeviceConfigDataStore(ApplicationProvider.getApplicationContext())
        assertFalse(runBlocking { store.isConfigured.first() })
        carDetail("Near min", "19")
        waitForNoText(TIMING_ORDER_ERROR)
    }

    @Test
    fun choosingBothClearsRestrictOtherRoles() {
        openForm()
        // The form's first toggle is taken as the Restrict Other Roles switch. The interaction
        // finds it again at each assertion, so it still works after the type changes.
        val restrict = compose.onAllNodes(isToggleable()).onFirst()
        compose.onNodeWithContentDescription("Select Service Type").performScrollTo().performClick()
        pickFromMenu("Car Detail")
        compose.onNodeWithText("Restrict Other Roles").performScrollTo().performClick()
        restrict.assertIsOn()
        compose.onNodeWithContentDescription("Select Service Type").performScrollTo().performClick()
        pickFromMenu("Both")
        // Choosing Both turns the switch off and disables it.
        restrict.assertIsOff().assertIsNotEnabled()
    }

    @Test
    fun saveIsBlockedUntilServiceTypesLoad() {
        backend.server.stop()
        chooseLive()
        // The service-type fetch and this PIN check both fail while the back end is down; the pause
        // lets the fetch, sent first, fail too.
        submitPin("24680")
        waitForText("Couldn't reach the server", substring = true)
        Thread.sleep(500)
        backend.server.start()
        // Continue sends the PIN again to the restarted stub. The service types are still missing,
        // so the form shows Retry and keeps Save disabled until Retry loads them.
        compose.onNodeWithText("Continue").performClick()
        waitForText("Retry")
        saveButton().assertIsNotEnabled()
        compose.onNodeWithText("Retry").performScrollTo().performClick()
        waitForText("Restrict Other Roles", substring = true)
        saveButton().assertIsEnabled()
    }
}
