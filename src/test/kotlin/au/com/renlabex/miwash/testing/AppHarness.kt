package au.com.renlabex.miwash.testing

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.MainActivity
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import stubs.FakeAndroidKeyStore
import stubs.StubServer

/** How the device is paired before the app starts; null in [BackendRule] means a fresh install. */
data class DeviceSetup(
    val siteId: Int = 1,
    val siteName: String = "Main Yard",
    val serviceTypeId: Int? = null,
    val restrictOtherRoles: Boolean = false,
    val showCancelInQueue: Boolean = true,
)

/**
 * A fresh stub back end for each test, the keystore stand-in, the app's stored settings cleared
 * (DataStore lives on across Robolectric tests), and the device paired when [setup] is given.
 */
class BackendRule(private val setup: DeviceSetup?) : ExternalResource() {
    lateinit var server: StubServer
    val deviceId: String by lazy { DeviceIdProvider(ApplicationProvider.getApplicationContext()).deviceId }

    override fun before() {
        // Installed before the stub and the store are touched.
        FakeAndroidKeyStore.install()
        server = StubServer().start()
        withStore {
            // Cleared first because stored settings persist between tests.
            clear()
            if (setup == null) return@withStore
            // Pairs the device at the stub with the admin PIN, then mirrors the same settings into
            // the app's store.
            val (code, body) = call(
                "POST", "v1/device/configure",
                """{"device_id":"$deviceId","pin":"24680","site_id":${setup.siteId},""" +
                    """"service_type_id":${setup.serviceTypeId},"restrict_other_roles":${setup.restrictOtherRoles}}""",
            )
            // Fails the test before the app starts if pairing failed.
            check(code == 200) { "configure failed: $code $body" }
            setEnvironment(EnvironmentHolder.LIVE)
            setSite(setup.siteId, setup.siteName)
            setServiceTypeRestriction(setup.serviceTypeId, setup.restrictOtherRoles)
            setShowCancelInQueue(setup.showCancelInQueue)
        }
    }

    /** Stops the stub; the clear waits out any write the app still had under way. */
    override fun after() {
        server.stop()
        withStore { clear() }
    }

    /** A raw call to the stub, [path] below the API root (e.g. "v1/device/clock"): code and body. */
    fun call(method: String, path: String, json: String? = null): Pair<Int, String> {
        // The stub answers at the live base URL; [path] is appended as is, so it takes no leading
        // slash.
        val connection = URL(EnvironmentHolder.LIVE_BASE_URL + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Accept", "application/json")
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        val code = connection.responseCode
        // For codes of 400 and up, HttpURLConnection gives the body only through errorStream,
        // which can be null; null reads as "".
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return code to (stream?.use { it.readBytes().decodeToString() } ?: "")
    }

    /** Clocks in the user with [pin] at the paired site. */
    fun clockIn(pin: String) {
        // Made straight at the stub, so the app sees it only when it next reloads.
        val (code, body) = call("POST", "v1/device/clock", """{"pin":"$pin","action":"in","device_id":"$deviceId"}""")
        check(code == 200) { "clock in failed: $code $body" }
    }
}

/**
 * Runs [block] on the app's stored settings off the main thread while the main looper keeps
 * running: the store takes one write at a time and runs an app write's change on the main
 * thread, so blocking that thread during an app write would wait forever.
 */
fun <T> withStore(block: suspend DeviceConfigDataStore.() -> T): T {
    val store = DeviceConfigDataStore(ApplicationProvider.getApplicationContext())
    val result = CoroutineScope(Dispatchers.IO).async { store.block() }
    // Pumps the main looper every 5 ms until the block is done.
    while (!result.isCompleted) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    // The result is already complete: await returns it at once or rethrows the block's failure.
    return runBlocking { result.await() }
}

/** Base of the tests that drive the app from MainActivity against the stub back end. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest(setup: DeviceSetup? = DeviceSetup()) {
    /**
     * The backend rule is outermost, so the stub and store are ready before the activity starts
     * and are torn down after it closes.
     */
    val backend = BackendRule(setup)
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) {
            // The unmerged tree matches text in each child and not in merged parents only.
            compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** On Home: selects the clocked-in [user] (single tap) and opens the [tile] queue. */
    fun openQueue(user: String, tile: String) {
        waitForText(user)
        // Home may have loaded its users before the test clocked them in; a resume reloads them.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForNode(hasText(user) and hasText("Clocked in"))
        compose.onNode(hasText(user) and hasClickAction()).performClick()
        // Waits for the selected badge before the tile is tapped.
        waitForNode(hasContentDescription("Selected"))
        compose.onNode(hasText(tile) and hasClickAction()).performClick()
        waitForText("Queue")
    }

    /** Taps the clickable node with [text], scrolling to it first when it sits in a scrolling column. */
    fun tap(text: String) {
        val node = compose.onNode(hasText(text) and hasClickAction())
        // performScrollTo fails when no scrolling parent exists; that failure is ignored and the
        // tap still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Taps [button], waits for the confirmation that says [prompt], confirms, and closes the [result] message. */
    fun confirmAction(button: String, prompt: String, result: String) {
        tap(button)
        waitForText(prompt, substring = true)
        tap("Confirm")
        waitForText(result)
        tap("Close")
    }

    fun waitForNode(matcher: SemanticsMatcher) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitForNoText(text: String, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
        }
    }
}
