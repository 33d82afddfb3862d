/*
 * Robolectric tests for creating wash jobs against a stub backend. AddJobTest drives the real
 * screens from Home through a queue to the Add Job form, fills in the form, and then reads the
 * created job back from the stub with the job helper to check its saved fields. AddJobRulesTest
 * builds AddJobViewModel by hand on a Retrofit client whose interceptor can fail a set number of
 * status calls with 503, then polls its state while idling the main looper. The last test calls
 * the due-date pick rule directly with a fixed clock.
 */
package au.com.renlabex.miwash.addjob

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.remote.api.DropdownApi
import au.com.renlabex.miwash.data.remote.api.VehicleApi
import au.com.renlabex.miwash.data.repository.VehicleRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeInfo
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.data.session.SelectedUser
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.testing.BackendRule
import au.com.renlabex.miwash.testing.DeviceSetup
import au.com.renlabex.miwash.ui.components.applyDueDatePick
import au.com.renlabex.miwash.ui.screens.addjob.AddJobUiState
import au.com.renlabex.miwash.ui.screens.addjob.AddJobViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The first job on the stub's site 1 whose [field] equals [value]. */
private fun BackendRule.job(field: String, value: String): JsonObject =
    JsonParser.parseString(call("GET", "v1/device/sites/1/vehicles?device_id=$deviceId").second)
        .asJsonObject["data"].asJsonArray.map { it.asJsonObject }
        .first { it[field]?.takeUnless { e -> e.isJsonNull }?.asString == value }

/**
 * A 1280 by 800 dp screen is wider than the 600 dp tablet threshold, so the queue shows its list
 * and panel side by side.
 */
@Config(qualifiers = "w1280dp-h800dp")
class AddJobTest : AppTest() {

    /**
     * Polls for up to 15 seconds until at least one node matches, and fails the test if none
     * appears in that time.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Matching on both text and click action finds the button and not a plain text node with the
     * same words.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    private fun type(field: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(field)).performTextInput(text)

    /**
     * Opens the dropdown, waits until the option is composed, and only then taps it.
     */
    private fun pick(field: String, option: String) {
        click(field)
        waitForText(option)
        click(option)
    }

    /** Home -> select the clocked-in [user] -> [tile] queue -> Add Job. */
    private fun openAddJob(user: String, tile: String) {
        openQueue(user, tile)
        button("Add Job").performClick()
        // The Customer label appearing marks the form as shown before the test goes on.
        waitForText("Customer")
    }

    @Test
    fun addsCarDetailJobWithPhoto() {
        backend.clockIn("1357")
        openAddJob("Alex Admin", "Car Detail")
        val store = DeviceConfigDataStore(ApplicationProvider.getApplicationContext())
        // The expected default is built from the device store's offset and time for DETAIL, so the
        // assertion follows whatever the store holds rather than a fixed date.
        val expectedDue = runBlocking {
            val key = ServiceTypeKey.DETAIL
            WashJobDueDate.defaultFor(store.dueDateOffsetDaysFor(key).first(), store.dueDateTimeFor(key).first(), false, true)
        }
        compose.onNodeWithText(WashJobDueDate.formatForDisplay(expectedDue)).assertExists()
        compose.onNodeWithText("PO Number").assertExists()
        // On an empty form, Add Job must start disabled.
        button("Add Job").assertIsNotEnabled()

        pick("Customer", "City Fleet Rentals")
        click("Wash Type")
        waitForText("Full Detail")
        // The Car Detail wash type menu must not offer the service wash type.
        compose.onNodeWithText("Standard Wash").assertDoesNotExist()
        click("Interior Only")
        type("Licence Plate", "abc123")
        // A plate typed in lower case must be shown upper-cased, for example abc123 as ABC123.
        compose.onNodeWithText("ABC123").assertExists()

        // The camera permission is granted before tapping, so no permission prompt stands between
        // Take Photo and the capture request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        tap("Take Photo")
        val camera = shadowOf(compose.activity)
        // Home asked for the location permission first.
        val capture = generateSequence { camera.nextStartedActivityForResult?.intent }
            .first { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // A RESULT_OK reply with a bitmap in the "data" extra is fed back to the capture request,
        // and the form must then show a node described as Photo 1.
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        camera.receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
        waitFor(hasContentDescription("Photo 1"))

        tap("Add Job")
        waitForText("You've successfully created this wash job as Alex Admin.")
        // The job is found on the stub by its upper-cased plate and must be saved as waiting, with
        // the chosen customer's id and exactly one image.
        val job = backend.job("license_plate", "ABC123")
        assertEquals("waiting", job["status"].asString)
        assertEquals(3, job["customer_id"].asInt)
        assertEquals(1, job["images"].asJsonArray.size())

        // After the success modal closes, the queue returns, and a manual refresh must list the
        // new job as a clickable row.
        click("Close")
        waitForText("Queue")
        compose.onNodeWithContentDescription("Refresh").performClick()
        waitFor(hasText("ABC123") and hasClickAction())
    }

    @Test
    fun serverFieldErrorShowsUnderItsFieldThenAddAndStartsDetailJob() {
        backend.clockIn("1357")
        openAddJob("Alex Admin", "Car Detail")
        pick("Customer", "Harbour Motors")
        pick("Wash Type", "Full Detail")
        // Submitting without a licence plate must show the server's message under that field, and
        // the job is not created yet.
        tap("Add Job")
        waitForText("Enter a licence plate.")

        type("Licence Plate", "xyz9")
        // Once the plate is filled in, Add & Start must create the job and leave it in_progress.
        tap("Add & Start")
        waitForText("You've successfully created and started this wash job as Alex Admin.")
        assertEquals("in_progress", backend.job("license_plate", "XYZ9")["status"].asString)
    }

    @Test
    fun serviceWashPreselectsStandardWashAndAddAndStartGoesHome() {
        backend.clockIn("2468")
        openAddJob("Sam Washer", "Service Wash")
        // The Service Wash form preselects Standard Wash and has no licence plate or PO fields.
        compose.onNodeWithText("Standard Wash").assertExists()
        compose.onNodeWithText("Licence Plate").assertDoesNotExist()
        compose.onNodeWithText("PO Number").assertDoesNotExist()
        pick("Customer", "Harbour Motors")
        type("Stock Number", "stk42")
        tap("Add & Start")

        // Add & Start from Service Wash must land on Home, where the site name shows and no node
        // is marked Selected.
        waitForText("Main Yard")
        assertEquals(0, compose.onAllNodes(hasContentDescription("Selected")).fetchSemanticsNodes().size)
        // Service jobs send the stock number as their identifier too.
        val job = backend.job("stock_number", "STK42")
        assertEquals("STK42", job["license_plate"].asString)
        assertEquals(3, job["wash_type_id"].asInt)
        assertEquals("in_progress", job["status"].asString)
        // Home is then the only screen: Back leaves the app instead of returning to the form.
        compose.activityRule.scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }
}

@RunWith(AndroidJUnit4::class)
class AddJobRulesTest {
    @get:Rule
    val backend = BackendRule(DeviceSetup())

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Starts with an admin selected. The successful Retry Start later clears the selection, so the
     * test selects the user again before the detail half.
     */
    private val users = SelectedUserHolder().apply { select(SelectedUser(1, "Alex Admin", listOf("Admin"), true)) }
    /**
     * Each status call counts this down; while it is still positive, that call is answered with
     * 503 instead of reaching the stub.
     */
    private var failingStarts = 0

    /** A view model on the stub whose next [failingStarts] status changes answer 503. */
    private fun viewModel(): AddJobViewModel {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The post-decrement compares the old value. With failingStarts = 1, the first status
            // call sees 1 and gets 503, leaving 0, so later status calls see 0 or less and pass
            // through.
            if (request.url.encodedPath.endsWith("/status") && failingStarts-- > 0) {
                Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(503).message("Busy")
                    .body("""{"message":"Server busy"}""".toResponseBody("application/json".toMediaType())).build()
            } else {
                chain.proceed(request)
            }
        }.build()
        val retrofit = Retrofit.Builder().baseUrl(EnvironmentHolder.LIVE_BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val repository = VehicleRepository(
            retrofit.create(VehicleApi::class.java), retrofit.create(DropdownApi::class.java), DeviceIdProvider(context), context,
        )
        val types = ServiceTypeHolder().apply {
            update(listOf(ServiceTypeInfo(1, ServiceTypeKey.DETAIL, "Car Detail"), ServiceTypeInfo(2, ServiceTypeKey.SERVICE, "Service Wash")))
        }
        return AddJobViewModel(repository, DeviceConfigDataStore(context), users, types)
    }

    /**
     * Polls the state every 20 ms and idles the Robolectric main looper each round so that posted
     * work runs. It fails after 15 seconds with the last state in the message.
     */
    private fun AddJobViewModel.await(condition: (AddJobUiState) -> Boolean): AddJobUiState {
        val end = System.currentTimeMillis() + 15_000
        while (!condition(state.value)) {
            check(System.currentTimeMillis() < end) { "timed out in ${state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return state.value
    }

    @Test
    fun startFailureKeepsRetryStartForServiceAndReportsForDetail() {
        val service = viewModel()
        service.initialize(ServiceTypeKey.SERVICE)
        // Waits until the form has loaded and a default due date is set before editing.
        service.await { !it.isLoadingForm && it.dueDate != null }
        service.selectCustomer(1)
        service.onStockNumberChanged("stk77")
        // A Saturday pick is sent as the Monday after (weekends are not allowed on the stub).
        val saturday = WashJobDueDate.now().toLocalDate().with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).atTime(10, 0)
        service.onDueDateChanged(saturday)
        // One failing status call means the create succeeds but the start that follows gets 503.
        failingStarts = 1
        service.onAddAndStartJobTapped()

        // A finished submit that still holds createdVehicleId marks the case where the job was
        // created but not started.
        val failed = service.await { !it.isSubmitting && it.createdVehicleId != null }
        assertTrue(failed.fieldErrors.getValue("_general").single().contains("Tap Retry Start"))
        val job = backend.job("stock_number", "STK77")
        assertEquals("waiting", job["status"].asString)
        // The stored due date must be the Saturday plus two days, the Monday at 10:00 in
        // WashJobDueDate.ZONE, written as an ISO instant.
        assertEquals(saturday.plusDays(2).atZone(WashJobDueDate.ZONE).toInstant().toString(), job["due_date"].asString)

        // Retry Start must move the same job to in_progress, turn on auto navigation home and
        // clear the selected user.
        service.onRetryStartTapped()
        service.await { it.autoNavigateHome }
        assertEquals("in_progress", backend.job("stock_number", "STK77")["status"].asString)
        assertNull(users.selectedUser.value)

        users.select(SelectedUser(1, "Alex Admin", listOf("Admin"), true))
        val detail = viewModel()
        detail.initialize(ServiceTypeKey.DETAIL)
        detail.await { !it.isLoadingForm && it.dueDate != null }
        detail.selectCustomer(2)
        detail.selectWashType(1)
        detail.onLicensePlateChanged("det77")
        // For DETAIL the same one-off 503 is reported inside the success message instead,
        // createdVehicleId is null, and the job stays waiting.
        failingStarts = 1
        detail.onAddAndStartJobTapped()
        val reported = detail.await { it.successMessage != null }
        assertTrue(reported.successMessage!!.contains("could not be started: Server busy"))
        assertNull(reported.createdVehicleId)
        assertEquals("waiting", backend.job("license_plate", "DET77")["status"].asString)
    }

    @Test
    fun dueDatePicksFollowWeekendAndPastRules() {
        // Passing now explicitly makes the weekend and past checks independent of the real clock.
        val now = LocalDateTime.of(2026, 1, 14, 10, 0).atZone(WashJobDueDate.ZONE) // a Wednesday
        val changed = mutableListOf<LocalDateTime>()
        val messages = mutableListOf<String?>()
        // Each pick records what the rule hands to the change callback and the message callback.
        fun pick(at: LocalDateTime) = applyDueDatePick(at, false, true, { changed += it }, { messages += it }, now)

        val saturday = LocalDateTime.of(2026, 1, 17, 9, 0)
        // A Saturday pick is passed on unchanged, but the message names the Monday two days later
        // at the same time and does not speak of the past.
        pick(saturday)
        assertEquals(listOf(saturday), changed)
        assertTrue(messages.last()!!.contains("19 Jan 2026, 9:00 AM"))
        assertTrue(!messages.last()!!.contains("past"))

        changed.clear()
        // A pick one day before now is rejected: nothing reaches the change callback, and the
        // message mentions the past.
        val yesterday = LocalDateTime.of(2026, 1, 13, 10, 0)
        pick(yesterday)
        assertTrue(changed.isEmpty())
        assertTrue(messages.last()!!.contains("past"))
        // A Friday pick after now is neither weekend nor past, so the message callback receives
        // null.
        pick(LocalDateTime.of(2026, 1, 16, 9, 0))
        assertNull(messages.last())
    }
}
