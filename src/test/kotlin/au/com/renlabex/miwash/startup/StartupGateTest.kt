package au.com.renlabex.miwash.startup

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.MainActivity
import au.com.renlabex.miwash.testing.AppTest
import au.com.renlabex.miwash.testing.BackendRule
import au.com.renlabex.miwash.testing.DeviceSetup
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Start-up gate, fresh install: no stored configuration goes to Server Configuration. */
class StartupFreshInstallTest : AppTest(setup = null) {
    @Test
    fun freshInstallOpensServerConfiguration() {
        waitForText("Server Configuration")
        waitForText("Select Server")
    }
}

/**
 * Start-up gate, configured device without cached service types: the back end is down when the
 * app starts, so the fetch fails with an error and Retry; once it is up, Retry reaches Home.
 */
@RunWith(AndroidJUnit4::class)
class StartupGateTest {
    /**
     * Pairs the device first, which needs the stub running.
     */
    private val backend = BackendRule(DeviceSetup())
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend)
        .around(object : ExternalResource() { override fun before() = backend.server.stop() })
        .around(compose)

    /**
     * This class doesn't extend AppTest, so it carries its own wait.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun configuredDeviceShowsErrorWhileServerIsDownThenRetryGoesHome() {
        // The start-up fetch has failed while the back end is down.
        waitForText("Unable to load service configuration", substring = true)
        backend.server.start()
        compose.onNodeWithText("Retry").performClick()
        waitForText("Main Yard")
        waitForText("Staff (", substring = true)
    }
}
