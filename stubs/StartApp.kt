// Start-up of the app on its host here (not a defect): Robolectric stands in for the device. Starts
// the stub back end (unless one already listens), installs the keystore stand-in, launches
// MainActivity and prints the text of the screen it settles on. Run: see README.
package stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.MainActivity
import java.net.Socket
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartApp {
    private val backend = object : ExternalResource() {
        var server: StubServer? = null
        override fun before() {
            FakeAndroidKeyStore.install()
            val listening = runCatching { Socket("127.0.0.1", StubServer.DEFAULT_PORT).close() }.isSuccess
            if (!listening) server = StubServer().start()
        }
        override fun after() {
            server?.stop()
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun start() {
        // The screen has settled once its text stays the same over three looks.
        var last = ""
        var same = 0
        for (look in 1..80) {
            compose.waitForIdle()
            val text = screenText(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            same = if (text == last && text.isNotEmpty()) same + 1 else 0
            last = text
            if (same >= 3) break
            Thread.sleep(250)
        }
        println("==== MiWash screen ====\n$last\n=======================")
    }

    private fun screenText(node: SemanticsNode): String {
        val own = (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
            .filter { it.isNotBlank() }
        return (own + node.children.map { screenText(it) }.filter { it.isNotEmpty() }).joinToString("\n")
    }
}
