/*
 * Extension helpers for Android views: iterating children, looking up typed views by id, posting
 * one-shot or repeating work, hooking layout passes, binding values to visibility, and adjusting
 * size, padding and margins. All the typed lookups fail the same way, with an
 * IllegalStateException naming the resource entry and the expected type. The nullable margin
 * accessors at the end read missing margin params as zero, and placeView relies on them to
 * position a measured view and advance a shared cursor point.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

inline val Context.density get() = resources.displayMetrics.density
inline val Context.orientation get() = resources.configuration.orientation

/**
 * Lazy and read-once, since Iterator.asSequence allows a single pass. Each next reads the child at
 * that moment, so adding or removing children mid-iteration changes what is yielded.
 */
fun <T : ViewGroup> T.allViews(): Sequence<View> = object : Iterator<View> {
    var i = -1

    override fun hasNext() = i + 1 < childCount

    override fun next(): View = getChildAt(++i)
}.asSequence()

/**
 * Unlike allViews, this copies the children into an array up front, so later child changes don't
 * affect it.
 */
@Suppress("UNCHECKED_CAST")
fun <T: ViewGroup> T.allChildren(): Array<View> = ArrayList<View>().also { list ->
    val count = childCount
    for (i in 0 until count) {
        list.add(getChildAt(i))
    }
}.toTypedArray()

/**
 * A missing view and a view of the wrong type both throw, because as? yields null in either case.
 * Building the message calls getResourceEntryName, which throws Resources.NotFoundException for an
 * id that is not a resource.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified RESULT : View> View.findView(id: Int): RESULT
    = findViewById<View?>(id) as? RESULT
?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${RESULT::class.java.simpleName}")

inline fun <reified RESULT : View> View.findView(id: Int, body: (RESULT) -> Unit): RESULT {
    val result = findViewById<View?>(id) as? RESULT
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${RESULT::class.java.simpleName}")
    body(result)
    return result
}

/**
 * Results keep the order of idList. The first failing id throws, so no partial list is ever
 * returned.
 */
inline fun <T : View, reified RESULT : View> T.findViewList(vararg idList: Int): List<RESULT> = ArrayList<RESULT>(idList.size).also {results ->
    idList.forEach {
        @Suppress("UNCHECKED_CAST")
        results.add(findViewById<View?>(it) as? RESULT ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(it)} and type ${RESULT::class.java.simpleName}"))
    }
}

/**
 * body runs only after every lookup has succeeded.
 */
inline fun <T : View, reified RESULT : View> T.findViewList(idList: IntArray, body: (RESULT) -> Unit): List<RESULT> {
    val res: List<RESULT> = findViewList<T, RESULT>(*idList)
    res.forEach(body)
    return res
}

val RecyclerView.ViewHolder.context get() = itemView.context
val RecyclerView.adapterItemCount get() = adapter?.itemCount ?: 0

/**
 * A delay of zero or below posts immediately. The returned Runnable can be passed to
 * removeCallbacks to cancel it.
 */
fun <T : View> T.postClosure(delayMillis: Long = 0, action: (T) -> Unit): Runnable = object : Runnable {
    override fun run() {
        action(this@postClosure)
    }
}.also { runnable ->
    if (delayMillis > 0)
        this.postDelayed(runnable, delayMillis)
    else
        this.post(runnable)
}

/**
 * The runnable re-posts itself after each run while action returns true. For example, delayMillis
 * 100 and start 0 run at about 0, 100 and 200 ms, until action returns false.
 */
fun <T : View> T.postLoop(delayMillis: Long, start: Long? = null, action: (T) -> Boolean): Runnable = object : Runnable {
    override fun run() {
        if (action(this@postLoop))
            this@postLoop.postDelayed(this, delayMillis)
    }
}.also {
    this.postDelayed(it, start ?: delayMillis)
}

/**
 * The listener fires on every global layout until the caller removes the returned object.
 */
fun <VIEW: View> VIEW.addGlobalLayoutListener(listener: VIEW.() -> Unit): ViewTreeObserver.OnGlobalLayoutListener = let { view ->
    object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            listener(view)
        }
    }.also { viewTreeObserver.addOnGlobalLayoutListener(it) }
}

fun <VIEW: View> VIEW.onNextLayout(body: VIEW.() -> Unit): View.OnLayoutChangeListener = let { view ->
    object : View.OnLayoutChangeListener{
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // It detaches before calling body, so body runs once even if it triggers another
            // layout.
            view.removeOnLayoutChangeListener(this)
            body(view)
        }
    }.also {
        addOnLayoutChangeListener(it)
    }
}

/**
 * Returns "null" when the view or its resources are null, or when the id has no resource name, for
 * example View.NO_ID.
 */
fun <V : View> V?.resName() =
    this?.resources?.let {
        try { it.getResourceName(this.id) }
        catch (ex: Resources.NotFoundException) { null }
    } ?: "null"

/**
 * A null view gives "[null@00000000 (null)]". The hash is zero-padded to eight hex digits.
 */
fun <V : View> V?.logName() =
    "[${this?.javaClass?.simpleName}@${String.format("%08x", this?.hashCode() ?: 0)} (${this?.resName()})]"

/**
 * A null value hides the view (GONE, or INVISIBLE if requested), and binder is skipped. The value
 * is returned unchanged for chaining.
 */
fun <V : View, P> V.bindOrHide(value: P?, invisible: Boolean = false, binder: (V.(value: P) -> Unit)? = null): P? = value.also {
    if (it != null) {
        visibility = View.VISIBLE
        binder?.invoke(this, it)
    } else {
        visibility = if (invisible) View.INVISIBLE else View.GONE
    }
}

/**
 * Needs a prior measure pass. With topLeft (10,20), margins left 4, top 2, right 6, bottom 8, and
 * a 100x50 measured size, it lays out at (14,22,114,72) and moves topLeft to (120,80). The passed
 * Point is mutated.
 */
fun <V : View> V.placeView(topLeft: Point): Point {
    val x = topLeft.x + margins.left
    val y = topLeft.y + margins.top
    layout(x, y, x + measuredWidth, y + measuredHeight)
    topLeft.offset(margins.width + measuredWidth, margins.height + measuredHeight)
    return topLeft
}

val <V : View> V.isGone: Boolean inline get() = visibility == View.GONE

val <V : View> V.isNotGone: Boolean inline get() = visibility != View.GONE

val <V : View> V.isVisible: Boolean inline get() = visibility == View.VISIBLE

fun CharSequence.setSpan(span: Any, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) = SpannableString(this).also {
    it.setSpan(span, 0, length, flags)
}

/**
 * Truncates toward zero: 3 dp at density 1.5 gives 4.
 */
fun View.dp(dpSize: Int): Int = (dpSize * context.resources.displayMetrics.density).toInt()

fun View.dpFloat(dpSize: Int): Float = (dpSize * context.resources.displayMetrics.density).toFloat()

/**
 * A null argument keeps the existing dimension. Without layout params, a missing side defaults to
 * MATCH_PARENT.
 */
fun View.setSize(width: Int? = null, height: Int? = null): Unit {
    val params = layoutParams?.apply {
        this.width = width ?: this.width
        this.height = height ?: this.height
    } ?: ViewGroup.LayoutParams(width ?: ViewGroup.LayoutParams.MATCH_PARENT, height ?: ViewGroup.LayoutParams.MATCH_PARENT)
    layoutParams = params
}

/**
 * A null side keeps its current padding.
 */
fun View.padding(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null) {
    setPadding(
        left ?: paddingLeft,
        top ?: paddingTop,
        right ?: paddingRight,
        bottom ?: paddingBottom
    )
}

inline val View.margins: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Existing MarginLayoutParams are changed in place. Any other params are converted, keeping only
 * width and height.
 */
fun View.setMargins(defaultWidth: Int? = null,
                      defaultHeight: Int? = null,
                      config:ViewGroup.MarginLayoutParams.()-> Unit): Unit {
    val params = (layoutParams as? ViewGroup.MarginLayoutParams ?:
    layoutParams?.let { ViewGroup.MarginLayoutParams(it) } ?:
    ViewGroup.MarginLayoutParams(defaultWidth ?: ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight ?: ViewGroup.LayoutParams.MATCH_PARENT))
        .also(config)
    layoutParams = params
}

/**
 * Null params read as zero margins, so callers need no null check.
 */
inline val ViewGroup.MarginLayoutParams?.left: Int get() = this?.leftMargin ?: 0
inline val ViewGroup.MarginLayoutParams?.top: Int get() = this?.topMargin ?: 0
inline val ViewGroup.MarginLayoutParams?.right: Int get() = this?.rightMargin ?: 0
inline val ViewGroup.MarginLayoutParams?.bottom: Int get() = this?.bottomMargin ?: 0
/**
 * These are total horizontal and vertical margin, not the view's size.
 */
inline val ViewGroup.MarginLayoutParams?.width: Int get() = left + right
inline val ViewGroup.MarginLayoutParams?.height: Int get() = bottom + top

/**
 * With attach true, LayoutInflater returns this parent rather than the inflated view.
 */
fun ViewGroup.inflate(layout:Int, attach: Boolean = true): View =
    LayoutInflater.from(context).inflate(layout, this, attach)
