/*
 * Inline helpers for common Android chores: configuring a WebView for article display, reading
 * styled attributes, building fragment arguments, running lambdas only when inputs are non-null,
 * checking notification channels, integer range arithmetic, booleans in a Parcel, and debug
 * strings. The helpers are independent of one another and share no state.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.annotation.SuppressLint
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.io.File

inline fun WebView.articleConfig(cachePath: File) {
    settings.apply {
        javaScriptEnabled = true
        cacheMode = WebSettings.LOAD_NO_CACHE
        domStorageEnabled = true
        databaseEnabled = true
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    isFocusable = true
    isFocusableInTouchMode = true
    scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false

    requestFocus(View.FOCUS_DOWN)

    // Focus is requested again on press and release, so the view keeps input focus after another
    // view has taken it. Returning false lets the WebView still handle the event itself.
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v.hasFocus()) {
                v.requestFocus()
            }
        }
        false
    }
}

inline fun <VALUE> AttributeSet?.styledAttributes(
    context: Context,
    style: IntArray,
    parse: TypedArray.() -> VALUE
): VALUE = context.obtainStyledAttributes(this, style).run {
    // The result is computed before recycle(), because a recycled TypedArray must not be read
    // again.
    parse(this).also { recycle() }
}

/**
 * Uses the given Bundle or a new one, runs body on it, stores it as the fragment's arguments and
 * returns the fragment for chaining.
 */
inline fun <T : Fragment> T.setArgs(
    args: Bundle? = null,
    crossinline body: Bundle.() -> Unit
) = apply { arguments = (args ?: Bundle()).apply { body() } }

/**
 * Returns null when any argument is null. Otherwise it calls guarded with the values smart-cast to
 * non-null. A null from guarded also comes back as null.
 */
inline fun <A, B, RETURN> guardLet(a: A?, b: B?, guarded: (A, B) -> RETURN?): RETURN? {
    return when {
        a == null || b == null -> null
        else -> guarded(a, b)
    }
}

inline fun <A, B, C, RETURN> guardLet(a: A?, b: B?, c: C?, guarded: (A, B, C) -> RETURN?): RETURN? {
    return when {
        a == null || b == null || c == null -> null
        else -> guarded(a, b, c)
    }
}

inline fun <A, B, C, D, RETURN> guardLet(a: A?, b: B?, c: C?, d: D?, guarded: (A, B, C, D) -> RETURN?): RETURN? {
    return when {
        a == null || b == null || c == null || d == null -> null
        else -> guarded(a, b, c, d)
    }
}

/**
 * Throws IllegalStateException instead of returning null. The message names the resource, or shows
 * its id in hex.
 */
inline fun Context.findDrawable(id: Int) = ContextCompat.getDrawable(this, id) ?: error(
    "Unable to find drawable with id ${resources.getResourceName(id) ?: id.toString(16)}"
)

/**
 * Channel groups exist only from API 26 (O), so older devices get null. Otherwise it returns the
 * first group with a matching id, or null.
 */
inline fun NotificationManager.getChannelGroup(groupId: String): NotificationChannelGroup? {
    return when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> null
        else -> notificationChannelGroups.firstOrNull { group ->
            group.id == groupId
        }
    }
}

/**
 * Below API 26 every channel counts as enabled. A channel that is not found also counts as
 * enabled, since its importance comes back null rather than IMPORTANCE_NONE.
 */
inline fun NotificationManager.isChannelEnabled(channelId: String): Boolean {
    return when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> true
        !areNotificationsEnabled() -> false
        getNotificationChannel(channelId)?.importance == NotificationManager.IMPORTANCE_NONE -> false
        else -> true
    }
}

/**
 * The range is inclusive, so its width is end + 1 - start. For example, 1..6 gives Math.random() *
 * 6 + 1, which lies in [1, 7) and truncates to 1 through 6.
 */
inline fun ClosedRange<Int>.random() = (Math.random() * (endInclusive + 1 - start) + start).toInt()

/**
 * The percent is clamped to [0, 1] and scaled by the inclusive width. For example, 0..9 at 0.5f
 * gives 0 + (10 * 0.5).toInt() = 5.
 */
inline fun ClosedRange<Int>.valueAt(percent: Float) = start + ((endInclusive + 1 - start) * percent.coerceIn(0f, 1f)).toInt()

/**
 * Divides the offset by the inclusive width, the reverse of valueAt. For example, 0..9 with 5
 * gives 5 / 10 = 0.5, and endInclusive 9 gives 0.9.
 */
inline fun ClosedRange<Int>.ratioOf(value: Int) = (value - start).toFloat() / (endInclusive + 1 - start).toFloat()

/**
 * Only a stored 1 reads as true. Any other int reads as false.
 */
inline fun Parcel.readBool() = readInt() == 1

inline fun Parcel.writeBool(value: Boolean) = writeInt(if (value) 1 else 0)

/**
 * Multiplies by density and truncates toward zero.
 */
inline fun Context.dp(size: Int) = (size * density).toInt()

/**
 * A null view yields null. Otherwise the string holds the class name, the hash code as 8 hex
 * digits, and the layout bounds.
 */
@SuppressLint("ResourceType")
inline fun View?.logBounds() = this?.run {
    "[${javaClass.simpleName}@${String.format("%08x", hashCode())} (${resName(this)}) $left,$top - $right,$bottom]"
}

/**
 * Pairs are appended in the map's iteration order with no separator, so an empty map gives an
 * empty string.
 */
inline fun Map<*, *>.getPrintableString(): String {
    var displayString = ""
    forEach {
        displayString += "(${it.key}, ${it.value})"
    }
    return displayString
}

/**
 * True only in the RESUMED state. STARTED and earlier states give false.
 */
inline fun Fragment.isActiveFragment() = lifecycle.currentState == Lifecycle.State.RESUMED

@Suppress("nothing_to_inline")
inline fun <A, B> hasSomeNull(a: A?, b: B?): Boolean {
    return a == null || b == null
}
