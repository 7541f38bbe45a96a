/*
 * Typed child lookups by id for views and view holders, with the reified type parameter giving the
 * cast, and setters that switch a view between shown and removed from layout.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Typed view lookups that fail fast (same contract as [findView]) and visibility setters.
 */

inline fun <reified T : View> View.findViewOrThrow(@IdRes id: Int): T = findView(id)

/**
 * typeName only names the wanted type in the error message.
 */
inline fun <reified T : View> View.findViewOfType(@IdRes id: Int, typeName: String = T::class.java.simpleName): T =
    findViewById<View?>(id) as? T
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type $typeName")

/**
 * Searches only this holder's item view, so the id resolves within one row.
 */
inline fun <reified T : View> RecyclerView.ViewHolder.getView(@IdRes id: Int): T = itemView.findView(id)

fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}
