/*
 * Reads and taps the screen as a user would. The same search covers classic TextViews and Compose
 * semantics trees inside ViewRootForTest hosts. `collect` and `dump` share one recursive walk that
 * skips anything not VISIBLE. `tap` and `find` use a breadth-first list of every view and filter
 * by `isShown`. `tap` tries TextViews before Compose nodes, and when neither has the text it fails
 * with a dump of the tree.
 */
package com.obdaro.android.mln

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Collects the visible text of a view tree: TextViews and Compose semantics text. */
object ScreenText {
    /**
     * Texts come in depth-first order, empty TextViews add nothing, and a view that is not VISIBLE
     * hides its whole subtree.
     */
    fun collect(root: View): List<String> = mutableListOf<String>().also { walk(root, 0, it, null) }

    /** Multi-line dump: one line per view (class, id, text) and per Compose text node. */
    fun dump(root: View): String = StringBuilder().also { sb -> walk(root, 0, mutableListOf(), sb) }.toString()

    /** Taps [text] as a finger does: the nearest clickable view or Compose node that holds it. */
    fun tap(root: View, text: String) {
        // Unlike `walk`, this list keeps hidden views, so the `isShown` check below is what limits
        // taps to visible text.
        val views = views(root)
        views.filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }?.let { view ->
            generateSequence(view as View) { it.parent as? View }.first { it.isClickable }.performClick()
            // One tap only; Compose is searched just when no TextView matched.
            return
        }
        // The unmerged tree is used, so each Text node is matched on its own and not as part of
        // its parent's merged text.
        val nodes = views.filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        // A node matches when any entry in its Text list equals the text exactly.
        val node = nodes.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: throw AssertionError("\"$text\" not on screen:\n" + dump(root))
        // Climbs from the matched node to the nearest node with an OnClick action and calls it.
        // `firstNotNullOf` throws when none has one.
        generateSequence(node) { it.parent }.firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick)?.action }()
    }

    /** The shown TextView of [root]'s tree whose text is [text], give or take the spaces around it. */
    fun find(root: View, text: String): TextView = views(root).filterIsInstance<TextView>().first { it.text.toString().trim() == text && it.isShown }

    /**
     * Breadth-first, one level per step. An empty level becomes null, which ends the sequence.
     */
    private fun views(root: View) =
        generateSequence(listOf(root)) { level -> level.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }.flatten()

    /**
     * Pre-order: each node comes before its children.
     */
    private fun nodes(node: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(node) + node.children.asSequence().flatMap { nodes(it) }

    private fun walk(v: View, depth: Int, out: MutableList<String>, sb: StringBuilder?) {
        // Stops at INVISIBLE or GONE views, so nothing under them is collected or dumped.
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        if (text != null) out += text
        // Each dump line: indentation for depth, the class name, the id name, the text if there is
        // any, and the measured size.
        sb?.append("  ".repeat(depth))?.append(v.javaClass.simpleName)
            ?.append(idName(v))?.append(if (text != null) " \"$text\"" else "")
            ?.append(" [${v.width}x${v.height}]")?.append('\n')
        // Compose content is not made of child views, so it is read from the host's semantics tree
        // one level deeper.
        if (v is ViewRootForTest) semantics(v.semanticsOwner.unmergedRootSemanticsNode, depth + 1, out, sb)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1, out, sb)
    }

    private fun semantics(node: SemanticsNode, depth: Int, out: MutableList<String>, sb: StringBuilder?) {
        // A node can hold several Text entries; each becomes its own item and its own dump line.
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty()
        for (t in texts) {
            out += t
            sb?.append("  ".repeat(depth))?.append("compose Text \"$t\"")?.append('\n')
        }
        for (child in node.children) semantics(child, depth + 1, out, sb)
    }

    /**
     * Views with no id, or id 0, print no id. An id that has no resource name prints nothing,
     * because the exception is caught.
     */
    private fun idName(v: View): String =
        if (v.id == View.NO_ID || v.id == 0) "" else try { " #" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" }
}

/** The shown TextView under this view whose text is [text] (see [ScreenText.find]). */
fun View.findText(text: String): TextView = ScreenText.find(this, text)
