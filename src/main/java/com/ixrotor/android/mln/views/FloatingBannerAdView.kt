/*
 * A ViewGroup that holds at most one ad child and gives it a 320x50 dp slot, or the full offered
 * width when not floating. It paints a rounded background behind the ad, with the color chosen
 * from isFloating and isDarkMode. Visibility is coordinated through FloatingAdBehavior: setAd,
 * clearAd, recheckDodge and changes to isHidden each call refreshVisibility with this view. This
 * view's shouldShow and onShowingChanged are its side of the behavior's Control interface. In
 * debug mode the ad ID is laid out as chip text once the view has a width, and is drawn over the
 * ad's top-left corner.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.Spanned
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.withSave

import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.changeWatcher
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.onNextLayout
import com.ixrotor.android.mln.kotlin.extensions.padding
import com.ixrotor.android.mln.views.behavior.FloatingAdBehavior
import com.ixrotor.android.mln.views.utils.ChipTextSpan

/**
 * Banner for display an Ad.  Will keep away from bottom app UX
 * through its [FloatingAdBehavior]
 *
 */
class FloatingBannerAdView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : ViewGroup(context, attributeSet), FloatingAdBehavior.Control, CoordinatorLayout.AttachedBehavior {

    /** Listener interface for class of type [FloatingBannerAdView] for responding to show/hide events */
    fun interface OnShowingChangedListener {
        /**
         * isShowing is the value passed to this view's onShowingChanged, forwarded after any
         * visibility change there.
         */
        fun onShowingChanged(adView: FloatingBannerAdView, isShowing: Boolean)
    }

    var listener : OnShowingChangedListener? by WeakRef(null)

    /** Standard banner ad width */
    private val floatingAdWidth: Int = context.dp(320)
    /** Width of current ad being used */
    private var adWidth : Int = floatingAdWidth
    /** Standard banner ad height */
    private val adHeight: Int = context.dp(50)

    /** Whether the View floats over the content; changes its colors */
    var isFloating: Boolean by changeWatcher(true) { oldVal, newVal ->
        if (oldVal != newVal)
            // Runs only on a real change, and pairs the new floating value with the current
            // dark-mode value.
            adjustColor(newVal, isDarkMode)
    }

    // Draw upon debug mode
    private var debugTextLayout: StaticLayout? = null
    /**
     * Only triggers a redraw; the text itself is built by generateDebugText whenever the ID
     * changes.
     */
    var debug: Boolean by changeWatcher(false) { oldVal, newVal ->
        if (oldVal != newVal) invalidate()
    }
    /**
     * Pixel offset of 1 dp between the ad's top-left corner and the debug text.
     */
    var debugTextPad = context.density * 1
    private var debugId: String? = null
    private val bgPaint: Paint = Paint().apply {
        // isFloating is still true here, so the paint starts with the floating light-mode look;
        // after construction only adjustColor changes it.
        color = if (isFloating) ColorUtils.setAlphaComponent(Color.WHITE, 229) else Color.WHITE
    }
    private val textPaint: TextPaint = TextPaint().apply {
        isAntiAlias = true
        // Scaled by density rather than font scale, so the text is 16 dp regardless of the user's
        // text size setting.
        textSize = 16 * context.density
    }

    /** If the View is hidden  */
    var isHidden: Boolean by changeWatcher(false) { oldVal, newVal ->
        if (oldVal != newVal) FloatingAdBehavior.refreshVisibility(this)
    }

    /** App's night theme mode is enabled */
    var isDarkMode: Boolean by changeWatcher(false) { oldVal, newVal ->
        if (oldVal != newVal) adjustColor(isFloating, newVal)
    }

    /** Change the radius of the outline */
    var borderRadius: Float
        get() = bgOutlineProvider.radius
        set(value) { bgOutlineProvider.radius = value }
    /**
     * Default radius of 3 dp, shared by the view outline and the background drawn in dispatchDraw
     * through borderRadius.
     */
    private val bgOutlineProvider: RoundOutlineProvider = RoundOutlineProvider(context.density * 3)

    private val behavior: CoordinatorLayout.Behavior<*>
    /**
     * Exposing the behavior here lets CoordinatorLayout attach FloatingAdBehavior without any
     * layout params in XML.
     */
    override fun getBehavior(): CoordinatorLayout.Behavior<*> = behavior

    init {
        outlineProvider = bgOutlineProvider
        val floatingBehavior = FloatingAdBehavior(context)
        val displayWidth = resources.displayMetrics.widthPixels
        // Uses the local instance because the behavior field is not assigned until the end of
        // init.
        adjustFloatingMargin(isFloating, floatingBehavior)
        // On screens up to 330 dp wide, equal side padding centers the 320 dp ad; for example a
        // 330 dp screen gets 5 dp per side, and anything narrower than 320 dp is coerced to 0.
        if (displayWidth <= dp(330)) {
            val horzPad = ((displayWidth - dp(320)) / 2).coerceAtLeast(0)
            padding(left = horzPad, right = horzPad, bottom = 0)
        }
        behavior = floatingBehavior
        // if in Studio layout editor
        if (isInEditMode) {
            // In the layout editor, a magenta placeholder and a sample ID stand in for a real ad,
            // so the preview shows both.
            val v = View(context)
            v.setBackgroundColor(Color.MAGENTA)
            addView(v)
            debug = true
            debugId = "LayoutPreview/SampleID"
            generateDebugText()
        }
    }

    /**
     * Change colors and margin based on floating and dark mode
     */
    private fun adjustColor(floating: Boolean, darkMode: Boolean) {
        // Four cases: floating with dark mode gives a translucent dark gray, floating alone gives
        // translucent white, and non-floating gives opaque black or white.
        bgPaint.color =
            if (floating && darkMode) Color.parseColor("#B2454545")
            else if (floating) Color.parseColor("#E5FFFFFF")
            else if (darkMode) Color.BLACK else Color.WHITE
        (behavior as? FloatingAdBehavior)?.let { adjustFloatingMargin(floating, it) }
        invalidate()
    }

    /**
     * Re-check if any CoordinatorLayout parents have
     * views that need dodging, but may miss layout changes
     */
    fun recheckDodge() {
        FloatingAdBehavior.refreshVisibility(this)
    }

    /**
     * False when no FloatingAdBehavior is found for this view.
     */
    fun isDodging(): Boolean = FloatingAdBehavior.getBehavior(this)?.isDodging == true

    private fun adjustFloatingMargin(floating: Boolean, floatingBehavior: FloatingAdBehavior) {
        val displayWidth = resources.displayMetrics.widthPixels
        // Floating margin needs both floating mode and a display at least 360 dp wide; a floating
        // view on a 340 dp screen gets 0.
        val useFloatMargin = displayWidth >= dp(360) && floating
        floatingBehavior.floatMargin = if (useFloatMargin) dp(7) else 0
    }

    /**
     * Use anytime to set a new View for the BannerView
     * @param adView View of an Ad to show in the Banner
     * @param debugId Publisher Ad ID
     */
    fun setAd(adView: View, debugId: String) {
        // The ID is stored before generateDebugText so the new text reflects it, and
        // refreshVisibility runs last so shouldShow sees the new child.
        this.debugId = debugId
        removeAllViews()
        addView(adView)
        generateDebugText()
        FloatingAdBehavior.refreshVisibility(this)
    }

    /** Use anytime to remove Ad, & reset debug ID text */
    fun clearAd() {
        // With a null ID, generateDebugText drops the old text and any pending retry without
        // building new text.
        debugId = null
        removeAllViews()
        generateDebugText()
        FloatingAdBehavior.refreshVisibility(this)
    }

    /**
     * True only when not hidden and a child exists.
     */
    override val shouldShow: Boolean
        get() = !isHidden && adView != null

    override fun onShowingChanged(isShowing: Boolean) {
        // Only forces VISIBLE when showing; this method never hides the view itself.
        if (isShowing && visibility != VISIBLE) {
            visibility = VISIBLE
        }
        listener?.onShowingChanged(this, isShowing)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A second child makes measuring fail outright.
        if (childCount > 1) throw IllegalStateException("FloatingBannerAdView should only support a single ad view")
        // Floating uses the fixed 320 dp width; otherwise the ad takes whatever size the parent's
        // spec offers.
        adWidth = if (isFloating) floatingAdWidth else MeasureSpec.getSize(widthMeasureSpec)
        adView?.measure(
            MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY),
        )
        // The desired size includes padding; for example 320 dp plus 5 dp on each side asks for
        // 330 dp, which Measure.clamp reconciles with the parent's spec.
        val w = Measure.clamp(widthMeasureSpec, adWidth + paddingLeft + paddingRight)
        val h = Measure.clamp(heightMeasureSpec, adHeight + paddingTop + paddingBottom)
        setMeasuredDimension(w, h)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Places the child inside the padding at exactly adWidth by adHeight; the bounds passed in
        // are not used.
        adView?.layout(paddingLeft, paddingTop, paddingLeft + adWidth, paddingTop + adHeight)
    }

    /** Direct reference to the single child ad view */
    private val adView: View? get() = getChildAt(0)

    override fun dispatchDraw(canvas: Canvas) {
        val isVisible = visibility == VISIBLE
        if (isVisible) {
            // The background is drawn before the children so the ad covers it, sized to the
            // measured bounds with the same radius as the outline.
            canvas.drawRoundRect(0F, 0F, measuredWidth.toFloat(),
                measuredHeight.toFloat(), borderRadius, borderRadius, bgPaint)
        }
        super.dispatchDraw(canvas)
        val layout = debugTextLayout
        val adChild = adView
        // Debug text is drawn after the children so it sits on top of the ad.
        if (isVisible && debug && layout != null && adChild != null) {
            canvas.withSave {
                translate(adChild.left + debugTextPad, adChild.top + debugTextPad)
                layout.draw(this)
            }
        }
    }

    /** Rebuild the debug ID text layout. Should be called if parent view resizes or ad changes */
    private fun generateDebugText() {
        // Any previous pending retry and the old layout are cleared first, so a stale listener
        // cannot rebuild the text for an outdated ID.
        layoutListener?.let { removeOnLayoutChangeListener(it) }
        layoutListener = null
        debugTextLayout = null
        val id = debugId ?: return
        // A width of zero means no measure pass has happened yet, so building is deferred to the
        // next layout.
        if (measuredWidth <= 0) {
            // Not measured yet, retry after the next layout pass
            layoutListener = onNextLayout { generateDebugText() }
        } else {
            val extendedText = SpannableString(id).apply {
                // The whole ID is wrapped in one chip span with 3 dp values and the debug
                // foreground and background colors.
                setSpan(ChipTextSpan(context.density * 3F, 3F * context.density,
                    ContextCompat.getColor(context, R.color.debug_ad_color_fg),
                    ContextCompat.getColor(context, R.color.banner_ad_debug_bg)),
                    0, id.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Both branches wrap the text at the view's measured width; the builder API exists
            // from API 23, and the older constructor covers earlier devices.
            val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder.obtain(extendedText, 0, extendedText.length, textPaint, measuredWidth).build()
            } else {
                @Suppress("DEPRECATION")
                StaticLayout(extendedText, textPaint, measuredWidth, Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f, false)
            }
            debugTextLayout = layout
            invalidate()
        }
    }

    /**
     * Holds the one-shot retry listener so a later call can remove it before it fires.
     */
    private var layoutListener: OnLayoutChangeListener? = null

    private class RoundOutlineProvider(var radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The outline follows the measured size and the current radius, matching the
            // background shape drawn in dispatchDraw.
            val w = view.measuredWidth
            val h = view.measuredHeight
            outline.setRoundRect(0, 0, w, h, radius)
        }
    }
}
