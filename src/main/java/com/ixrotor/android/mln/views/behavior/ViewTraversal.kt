package com.ixrotor.android.mln.views.behavior

import android.view.View
import android.view.ViewGroup

/**
 * prune results at the first match in the sub-tree (not guaranteed to traverse sibling views in order)
 * dfs true = DFS traversal
 */
class ViewTraversal(private val dfs: Boolean = true, private val prune: Boolean = false, private val filter: (View) -> Boolean = { _ -> true }) : Iterator<View> {

    /**
     * The behaviors' form: onVisitLogicalChild is the filter, withLimit prunes below a match;
     * every ViewGroup is entered, sliding panes included, whatever withSlidingPane says.
     */
    constructor(onVisitLogicalChild: (View) -> Boolean, withLimit: Boolean, @Suppress("UNUSED_PARAMETER") withSlidingPane: Boolean) :
        this(dfs = true, prune = withLimit, filter = onVisitLogicalChild)

    private val children = mutableListOf<View>()

    fun forRoot(root: View): Sequence<View> {
        children.clear()
        // Only the root's descendants are queued, so the root itself is never yielded.
        addChildren(root)
        return asSequence().filter(filter)
    }

    // The queue is shared, so starting forRoot again resets any sequence still being read.
    override fun hasNext(): Boolean = children.isNotEmpty()

    // With prune set, a match's subtree is not queued, so nothing below a match is visited.
    override fun next(): View = children.removeAt(0).also {
        if (!prune || !filter(it)) {
            addChildren(it)
        }
    }

    private fun addChildren(view: View) {
        if (view is ViewGroup) {
            (0 until view.childCount).forEach {
                // Inserting child i at index i puts the children ahead of pending siblings (depth
                // first); appending keeps breadth first order.
                children.add(if (dfs) it else children.size, view.getChildAt(it))
            }
        }
    }
}
