/*
 * Each function forwards to the extension of the same meaning elsewhere in the package and only
 * changes the call shape, so its result is whatever that extension returns. The margin readers
 * take nullable params and count a missing margin as zero. The styled attribute helper hands the
 * obtained TypedArray to parse and recycles it once parse has returned, so parse must read
 * everything it needs from the array and keep no reference to it.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Java-style call shapes of the extensions in this package (getX() for an extension property, the
 * receiver passed as an argument), as callers use them. Kept in their own file so their JVM names do
 * not clash with the property getters.
 */

fun RecyclerView.ViewHolder.getContext(): Context = itemView.context

/** [allViews] read as a property. */
val <T : ViewGroup> T.allViews: Sequence<View> get() = allViews()

fun RecyclerView.getAdapterItemCount(): Int = adapterItemCount

fun Context.getDensity(): Float = density

fun View.getMargins(): ViewGroup.MarginLayoutParams? = margins

/**
 * Example: null params, as for a view without margin layout params, give 0.
 */
fun ViewGroup.MarginLayoutParams?.getTop(): Int = this?.topMargin ?: 0

/** Top plus bottom margin, not the layout height. */
fun ViewGroup.MarginLayoutParams?.getHeight(): Int = (this?.topMargin ?: 0) + (this?.bottomMargin ?: 0)

/** Left plus right margin, not the layout width. */
fun ViewGroup.MarginLayoutParams?.getWidth(): Int = (this?.leftMargin ?: 0) + (this?.rightMargin ?: 0)

fun placeView(v: View, topLeft: Point): Point = v.placeView(topLeft)

fun resName(v: View?): String = v.resName()

fun logBounds(v: View?): String? = v.logBounds()

fun isActiveFragment(f: Fragment): Boolean = f.isActiveFragment()

/**
 * [AttributeSet.styledAttributes] with the attribute set as an argument and the array passed to
 * parse; the array is recycled once parse returns.
 */
inline fun <VALUE> styledAttributes(
    attrs: AttributeSet?,
    context: Context,
    style: IntArray,
    parse: (TypedArray) -> VALUE
): VALUE = context.obtainStyledAttributes(attrs, style).let { array ->
    parse(array).also { array.recycle() }
}
