package au.com.renlabex.miwash.serverconfig

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule

fun ComposeTestRule.dumpTexts(tag: String) {
    val roots = onAllNodes(isRoot()).fetchSemanticsNodes()
    val out = StringBuilder("DUMP[$tag]:\n")
    fun walk(n: androidx.compose.ui.semantics.SemanticsNode, d: Int) {
        val t = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        val cd = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        val et = n.config.getOrNull(SemanticsProperties.EditableText)?.text
        val ts = n.config.getOrNull(SemanticsProperties.ToggleableState)
        if (t != null || cd != null || et != null || ts != null) out.append("  ".repeat(d)).append("t=${t?.take(30)} cd=$cd et=$et ts=$ts\n")
        n.children.forEach { walk(it, d + 1) }
    }
    roots.forEach { walk(it, 0) }
    System.err.println(out)
}
