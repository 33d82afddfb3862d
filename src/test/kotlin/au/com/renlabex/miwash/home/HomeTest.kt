/*
 * Drives the Home screen through `AppTest` at a landscape tablet size, finding user cards by name
 * and status text and polling semantics nodes until they match. `HomeFlowTest` covers selecting
 * and deselecting users, double-tap clock in and out with a PIN, tiles that ask for a PIN when no
 * user is selected, and the wrong-PIN countdown. Two subclasses change `DeviceSetup` for a
 * role-restricted device and a site that blocks clocking without a location. `HomeLockoutEndTest`
 * builds `HomeViewModel` directly with a fake `AttendanceApi` whose lock ends two seconds after
 * the test instance is created.
 */
package au.com.renlabex.miwash.home

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.location.LocationCaptureService
import au.com.renlabex.miwash.data.remote.api.AttendanceApi
import au.com.renlabex.miwash.data.remote.dto.ClockRequest
import au.com.renlabex.miwash.data.remote.dto.ClockResponse
import au.com.renlabex.miwash.data.remote.dto.SiteUserDto
import au.com.renlabex.miwash.data.remote.dto.SiteUsersData
import au.com.renlabex.miwash.data.remote.dto.SiteUsersResponse
import au.com.renlabex.miwash.data.repository.AttendanceRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.testing.DeviceSetup
import au.com.renlabex.miwash.ui.screens.home.HomeUiState
import au.com.renlabex.miwash.ui.screens.home.HomeViewModel
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Response

/** The app is drawn for tablets; a landscape tablet shows the whole roster. */
private const val TABLET = "w1280dp-h800dp-land"

/**
 * Requiring a click action matches the user card, not other text showing the same name.
 */
private fun AppTest.userCard(name: String) = compose.onNode(hasText(name) and hasClickAction())

/**
 * This waits up to 15 s until exactly one clickable node shows both the name and the status text.
 */
private fun AppTest.waitForUser(name: String, status: String) = compose.waitUntil(15_000) {
    compose.onAllNodes(hasText(name) and hasText(status) and hasClickAction()).fetchSemanticsNodes().size == 1
}

/** Card only, or card plus the selected-user badge. */
private fun AppTest.waitForNameCount(name: String, count: Int) = compose.waitUntil(15_000) {
    // The unmerged tree counts each text node on its own, so 2 means the user is selected and 1
    // means not selected.
    compose.onAllNodes(hasText(name), useUnmergedTree = true).fetchSemanticsNodes().size == count
}

/**
 * A double tap on a card opens the clock dialog for that user.
 */
private fun AppTest.doubleTap(name: String) = userCard(name).performTouchInput { doubleClick() }

private fun AppTest.enterPin(pin: String) {
    // This types into the first node that accepts text, which is the PIN field of the open dialog.
    compose.onNode(hasSetTextAction()).performTextInput(pin)
    compose.onNodeWithText("Submit").performClick()
}

/** Site 1 flags a clock without a location fix: the message shows, OK closes it. */
private fun AppTest.acceptFlaggedMessage(start: String) {
    // A substring match is used because the shown message continues past the given start.
    waitForText(start, substring = true)
    compose.onNodeWithText("OK").performClick()
}

@Config(qualifiers = TABLET)
class HomeFlowTest : AppTest() {
    @Test
    fun listsUsersTapSelectsAndDoubleTapClocksIn() {
        waitForText("Main Yard")
        waitForUser("Sam Washer", "Not clocked in")
        // Cards also show a user's active job stock number from the stub data.
        waitForText("Active job: STK1002")
        // Tapping the same card twice selects the user and then clears the selection.
        userCard("Sam Washer").performClick()
        waitForNameCount("Sam Washer", 2)
        userCard("Sam Washer").performClick()
        waitForNameCount("Sam Washer", 1)

        doubleTap("Dana Detailer")
        waitForText("Clock In")
        enterPin("3579")
        acceptFlaggedMessage("Dana Detailer clocked in. This has been flagged")
        waitForUser("Dana Detailer", "Clocked in")
        // The staff header counts clocked-in users, so it now reads 1.
        waitForText("Staff (1 clocked in)")
    }

    @Test
    fun clockedInUserClocksOutAndLeavesSelection() {
        waitForUser("Sam Washer", "Not clocked in")
        // Clocked in elsewhere; Home shows it once it is resumed again.
        backend.clockIn("2468")
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForUser("Sam Washer", "Clocked in")

        // Selecting Sam moves the selection away from Alex, so only one user is selected at a
        // time.
        userCard("Alex Admin").performClick()
        waitForNameCount("Alex Admin", 2)
        userCard("Sam Washer").performClick()
        waitForNameCount("Sam Washer", 2)
        waitForNameCount("Alex Admin", 1)

        doubleTap("Sam Washer")
        waitForText("Clock Out")
        enterPin("2468")
        acceptFlaggedMessage("Sam Washer clocked out.")
        waitForUser("Sam Washer", "Not clocked in")
        // After clocking out, Sam is no longer selected.
        waitForNameCount("Sam Washer", 1)
    }

    @Test
    fun tileWithoutUserClocksInThenOpensQueueAndSelectedUserGoesStraightThere() {
        waitForUser("Sam Washer", "Not clocked in")
        // With no user selected, a tile asks for a PIN first. That PIN clocks the user in and then
        // opens the queue.
        compose.onNodeWithText("Service Wash").performClick()
        waitForText("Enter your PIN to open Service Wash")
        enterPin("2468")
        acceptFlaggedMessage("Sam Washer clocked in.")
        waitForText("Queue")

        compose.onNodeWithContentDescription("Back").performClick()
        waitForUser("Sam Washer", "Clocked in")
        // Back on Home, the user who entered the PIN is now the selected user.
        waitForNameCount("Sam Washer", 2)
        compose.onNodeWithText("Car Detail").performClick()
        // With a user selected, the tile goes straight to the queue with no PIN prompt.
        waitForText("Queue")
        waitForNoText("Enter your PIN to open Car Detail")
    }

    @Test
    fun wrongPinCountsDownAttemptsThenLocks() {
        waitForUser("Alex Admin", "Not clocked in")
        doubleTap("Alex Admin")
        enterPin("0000")
        waitForText("Incorrect PIN. 4 attempts remaining.")
        // The count goes 4, 3, 2, 1, and the last one uses the singular "attempt".
        for (left in listOf("3 attempts", "2 attempts", "1 attempt")) {
            enterPin("0000")
            waitForText("Incorrect PIN. $left remaining.")
        }
        enterPin("0000")
        waitForText("Too many incorrect attempts. Try again later.")
        waitForText("Try again in", substring = true)
        // While locked, Submit stays disabled even with a full PIN typed in.
        compose.onNode(hasSetTextAction()).performTextInput("1357")
        compose.onNodeWithText("Submit").assertIsNotEnabled()
    }
}

@Config(qualifiers = TABLET)
class HomeRestrictedDeviceTest : AppTest(DeviceSetup(serviceTypeId = 2, restrictOtherRoles = true)) {
    @Test
    fun showsOnlyTheAllowedTile() {
        waitForUser("Sam Washer", "Not clocked in")
        // With this setup only the Service Wash tile is shown.
        compose.onNodeWithText("Service Wash").assertExists()
        waitForNoText("Car Detail")
    }
}

@Config(qualifiers = TABLET)
class HomeGeoBlockedTest : AppTest(DeviceSetup(siteId = 2, siteName = "North Depot")) {
    @Test
    fun blockedLocationShowsDialogAndDoesNotClockIn() {
        waitForText("North Depot")
        waitForUser("Nora North", "Not clocked in")
        doubleTap("Nora North")
        enterPin("4680")
        // At site 2, a clock-in without a location is refused with a dialog instead of being
        // flagged.
        waitForText("You cannot clock in here: the location could not be determined.")
        compose.onNodeWithText("OK").performClick()
        waitForNoText("You cannot clock in here: the location could not be determined.")
        waitForUser("Nora North", "Not clocked in")
    }
}

/** The stub locks for a minute, so the end of a lockout is driven here with a short one. */
@RunWith(AndroidJUnit4::class)
class HomeLockoutEndTest {
    /**
     * The end time is set two seconds ahead when the test instance is built, so the countdown
     * lasts at most about two seconds.
     */
    private val lockedUntil = OffsetDateTime.now().plusSeconds(2).toString()
    private val alex = SiteUserDto(1, "Alex Admin", listOf("Admin"), true, false)
    private val api = object : AttendanceApi {
        // Every clock call gets a 423 with a lock body, whatever PIN is sent.
        override suspend fun clock(request: ClockRequest): Response<ClockResponse> = Response.error(
            423,
            """{"message":"Too many incorrect attempts. Try again later.","locked":true,"locked_until":"$lockedUntil"}"""
                .toResponseBody(),
        )
        override suspend fun siteUsers(deviceId: String) =
            Response.success(SiteUsersResponse(SiteUsersData(null, listOf(alex))))
    }

    /**
     * Each pass sleeps 50 ms of real time, then advances the main looper by 500 ms so work on Main
     * runs. It fails after 10 s of wall time.
     */
    private fun waitFor(vm: HomeViewModel, condition: (HomeUiState) -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition(vm.uiState.value)) {
            check(System.currentTimeMillis() < end) { "timed out: ${vm.uiState.value}" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    @Test
    fun countdownToZeroUnlocks() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val vm = HomeViewModel(
            AttendanceRepository(api, DeviceIdProvider(context)), DeviceConfigDataStore(context),
            SelectedUserHolder(), LocationCaptureService(context), ServiceTypeHolder(),
        )
        val scope = CoroutineScope(Dispatchers.Main)
        // A collector on Main stays subscribed to `uiState` for the whole test and is cancelled at
        // the end.
        scope.launch { vm.uiState.collect { } }
        waitFor(vm) { it.users.isNotEmpty() }
        // The double tap opens PIN entry for Alex before the PIN is set and submitted.
        vm.onUserDoubleTap(alex)
        vm.onPinChanged("1111")
        vm.submitPin()
        waitFor(vm) { it.isLocked }
        assertEquals("Too many incorrect attempts. Try again later.", vm.uiState.value.pinError)
        // Some time has already passed since `lockedUntil` was set, so 1 or 2 seconds remain.
        assertTrue(vm.uiState.value.lockoutSecondsRemaining in 1..2)

        // When the countdown reaches zero, the lock, the error and the end time are all cleared,
        // and the remaining seconds read 0.
        waitFor(vm) { !it.isLocked }
        assertNull(vm.uiState.value.pinError)
        assertNull(vm.uiState.value.lockedUntil)
        assertEquals(0L, vm.uiState.value.lockoutSecondsRemaining)
        scope.cancel()
    }
}
