/*
 * Lays out one article page as a vertical stack inside a custom ViewGroup. From top to bottom the
 * stack holds a subscription topper, a native layout, a fold ad, a web view wrapped in a scroll
 * proxy and a footer ad. Below those come either taboolaView or up to three related-article rows,
 * then a bottom ad and a next label, with a content cover and spinner placed over the content
 * while loading. Callers run startLoading, load the page with loadWebContent and supply ads and
 * related content through the setters; each setter and the page's ready signal sets one loaded
 * flag, and once all five are true the group leaves the loading state and tells its holder. A
 * card-progress value from 0 to 100, animated by setCardMode, scales margins and corner radius on
 * every measure and layout pass. unload clears every flag so the group can take another article.
 */
package com.obdaro.android.mln.features.article.views.viewgroup

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.PathInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.articles.web.ArticleTemplate
import com.obdaro.android.mln.articles.web.extensions.ExtensibleWebClient
import com.obdaro.android.mln.articles.web.extensions.MLNSignalExtension
import com.obdaro.android.mln.features.article.views.activities.ArticleStream
import com.obdaro.android.mln.features.article.views.adapters.ArticleAdapter
import com.obdaro.android.mln.features.article.views.viewholders.HybridArticleViewHolder
import com.obdaro.android.mln.views.ScrollProxyFrame
import com.obdaro.android.mln.web.WebUtils
import com.obdaro.android.mln.web.signals.AppEventSignal
import com.obdaro.android.mln.web.signals.NavigationSignal
import com.obdaro.android.mln.web.signals.OpenSignal
import com.obdaro.android.mln.web.signals.SignalReceiver
import com.obdaro.android.tools.data.CacheUtils
import com.obdaro.mlndata.content.Subcategory
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.dpFloat
import com.ixrotor.android.mln.kotlin.extensions.getDensity
import com.ixrotor.android.mln.kotlin.extensions.getHeight
import com.ixrotor.android.mln.kotlin.extensions.getMargins
import com.ixrotor.android.mln.kotlin.extensions.getTop
import com.ixrotor.android.mln.kotlin.extensions.getWidth
import com.ixrotor.android.mln.kotlin.extensions.isNotGone
import com.ixrotor.android.mln.kotlin.extensions.isVisible
import com.ixrotor.android.mln.kotlin.extensions.placeView

import com.squareup.picasso.Picasso

import kotlin.properties.Delegates

import timber.log.Timber

class ArticleViewGroup @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attributeSet, defStyle), SignalReceiver {

    /**
     * Unloaded after unload, Loading after startLoading, Loaded once stopLoading has run;
     * stopLoading acts only when the state is not Loaded.
     */
    enum class LoadState {
        Unloaded, Loading, Loaded
    }

    /**
     * Inflating with attachToRoot true makes the layout's views direct children of this group.
     * Because this block precedes the property initializers below, every findTypedView lookup they
     * run can already find its view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.article_view_group_layout, this, true)
    }

    var cardProgressListener: HybridArticleViewHolder.CardProgressListener? by WeakRef()
    private val cursor = Point(0, 0)
    private var loadingState = LoadState.Unloaded
    private var holder: HybridArticleViewHolder? = null
    /**
     * Runs from 100 to 0 over 150 ms: start() moves toward full-bleed (progress 0) and reverse()
     * moves toward card mode (progress 100). Each frame stores the value and requests a new
     * measure and layout.
     */
    private val cardProgressAnimator = ValueAnimator.ofFloat(100f, 0f).apply {
        addUpdateListener { update ->
            animatedProgress = (update.animatedValue as Float)
            refresh()
        }
        interpolator = AccelerateInterpolator(2f)
        duration = 150
    }
    /**
     * Raw topper transition fraction last passed to updateTopperTransition, kept so onLayout can
     * reapply the slide after children move.
     */
    private var transitionPercent: Float? = null
    /**
     * Snapshot of animatedProgress taken at the start of onMeasure, so that the margins and radius
     * used for measuring and laying out come from the same value.
     */
    private var currentProgress: Float = 0f
    /**
     * Observable so the listener gets the progress scaled to 0..1 (for example 50 becomes 0.5),
     * and only when the value actually changes.
     */
    private var animatedProgress: Float by Delegates.observable(0f) { _, old, new ->
        if (old != new) cardProgressListener?.onCardProgress(new / 100f)
    }
    private var isCardMode = false
    private var nativeLayout: View? = null
    /**
     * Must be declared before scrollProxy, whose initializer registers itself here; property
     * initializers run in declaration order.
     */
    var offsetListeners = mutableListOf<OffsetListener>()

    private val cardBackground = findTypedView<View>(R.id.card_background)

    val subscriptionTopper: ConstraintLayout = findTypedView(R.id.subscription_topper)
    val topicNameView: TextView = subscriptionTopper.findTypedView(R.id.topic_name)
    val subscriptionSwitch: SwitchCompat = subscriptionTopper.findTypedView(R.id.deally_bop)

    private val contentCoverView = findTypedView<View>(R.id.content_cover)
    private val loadingSpinner: ProgressBar = findTypedView(R.id.loading_spinner)

    /**
     * Assigning a different view swaps the child: the old one is removed and the new one added.
     * Setting null just removes the current ad.
     */
    private var foldAdView: View? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            old?.also { this.removeView(it) }
            new?.also { this.addView(it) }
        }
    }
    /**
     * Each loaded flag calls doneLoading only when its value changes, so repeating the same value
     * does not re-run the completion check.
     */
    private var foldAdLoaded: Boolean by Delegates.observable(false) { _, old, new -> if (old != new) doneLoading() }

    private val foldAdDisclaimer = findTypedView<TextView>(R.id.fold_ad_disclaimer)
    /**
     * Registered as an offset listener at creation, so it hears every offsetTopAndBottom call
     * until the listeners are cleared.
     */
    private val scrollProxy = findTypedView<ScrollProxyFrame>(R.id.scroll_proxy).also {
        addOffsetListener(it)
    }

    val webView: WebView = findTypedView(R.id.web_view)
    private var webViewLoaded: Boolean by Delegates.observable(false) { _, old, new -> if (old != new) doneLoading() }

    private var footerAdView: View? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            old?.also { this.removeView(it) }
            new?.also { this.addView(it) }
        }
    }
    private val footerAdDisclaimer: TextView = findTypedView(R.id.footer_ad_disclaimer)
    private var footerAdLoaded: Boolean by Delegates.observable(false) { _, old, new -> if (old != new) doneLoading() }

    private val taboolaView: FrameLayout = findTypedView(R.id.taboola_frame)

    private val relatedTextView: TextView = findTypedView(R.id.related_article)
    /**
     * Exactly three row views; canShowRelatedlist holds one flag per row by index, so both lists
     * must keep the same size.
     */
    private val relatedViews: List<View> = intArrayOf(R.id.related_1, R.id.related_2, R.id.related_3).map { findTypedView<View>(it) }

    private var relatedLoaded: Boolean by Delegates.observable(false) { _, old, new -> if (old != new) doneLoading() }

    private var bottomAdView: View? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            old?.also { this.removeView(it) }
            new?.also { this.addView(it) }
        }
    }
    private val bottomAdDisclaimer: TextView = findTypedView(R.id.bottom_ad_disclaimer)
    private var bottomAdLoaded: Boolean by Delegates.observable(false) { _, old, new -> if (old != new) doneLoading() }

    private val nextLabel: TextView = findTypedView(R.id.next_label)

    /**
     * The fixed children summed in onMeasure. Ad views and the native layout are appended there
     * separately because they can be null or replaced.
     */
    private val heightableViews = listOf(
        subscriptionTopper, foldAdDisclaimer, scrollProxy, footerAdDisclaimer, taboolaView,
        relatedTextView, *relatedViews.toTypedArray(), bottomAdDisclaimer, nextLabel)

    private var canShowTopper = false
    private var canShowNext = false
    private var canShowScrollProxy = false
    private var showFoldDisclaimer = false
    private var showFooterDisclaimer = false
    private var canShowTaboolaAd = false
    private var canShowRelated = false
    /**
     * Per-row visibility for relatedViews, set in setRelated and cleared in unload.
     */
    private val canShowRelatedlist = mutableListOf(false, false, false)
    private var showBottomDisclaimer = false

    /**
     * The second control point has y 1.16, so the curve overshoots above 1 before settling, giving
     * the slide a slight bounce.
     */
    private val topperInterpolator = PathInterpolator(0.34f, 1.16f, 0.74f, 1f)

    /**
     * Space added below the scroll proxy so that short content still fills the parent's height; it
     * is recomputed on every measure.
     */
    private var extraPadding = 0

    /**
     * Called by every loaded-flag change, including resets to false. It reveals whatever content
     * is allowed each time, but it ends loading and notifies the holder only when all five flags
     * are true.
     */
    private fun doneLoading() {
        val shouldFinishLoad = foldAdLoaded && webViewLoaded && footerAdLoaded &&
            relatedLoaded && bottomAdLoaded

        showContent(true)

        if (shouldFinishLoad) {
            stopLoading()
            holder?.doneLoading()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        currentProgress = animatedProgress
        // Margins apply on both sides, so at progress 100 the children get dp(16) less width on
        // each side, dp(32) in total.
        val widthUsed = currentLeftRightMargins()*2

        val currentTopMargin = currentTopMargin()

        // Measures every candidate child against the width left after the margins. The sum adds
        // each counted child's measured height and top margin: for example, a topper 100 px tall
        // with a 0 margin and a proxy 1400 px tall with a 20 px margin, plus a top margin of 0,
        // gives 1520.
        val contentHeight = sequenceOf(heightableViews,
            listOf(foldAdView, footerAdView, bottomAdView, nativeLayout).filterNotNull())
            .flatMap { it.asSequence() }
            .fold(0) { accumulator, view ->
                measureChildWithMargins(view, widthMeasureSpec, widthUsed, heightMeasureSpec, 0)
                when {
                    // the native layout also counts while invisible
                    view === nativeLayout && view.visibility != GONE -> accumulator + view.measuredHeight + view.getMargins().getTop()
                    // INVISIBLE and GONE children are still measured but add no height.
                    view.visibility == VISIBLE -> accumulator + view.measuredHeight + view.getMargins().getTop()
                    else -> accumulator
                }
            } + currentTopMargin

        // Without a ViewGroup parent this falls back to MATCH_PARENT, a negative constant, so
        // extraPadding becomes 0.
        val safeHeight = (parent as? ViewGroup)?.measuredHeight ?: LayoutParams.MATCH_PARENT
        // Example: a parent 2000 px tall and content 1500 px tall give 500 px of padding; content
        // taller than the parent gives 0.
        extraPadding = maxOf(0, safeHeight - contentHeight)

        val maskExtra = extraPadding + dp(100)

        // While the cover shows, the group grows past the content by extraPadding plus dp(100) so
        // the cover can reach beyond the visible area. With the numbers above, that is 1500 + 500
        // + dp(100).
        val maskHeight = if (contentCoverView.visibility == VISIBLE) contentHeight + maskExtra else contentHeight
        val height = maxOf(maskHeight, safeHeight)

        // Parent height minus the topper and native layout; for example 2000 − (100 + 300 + 0) =
        // 1600. The cover is sized from this, so it hides only what lies below the native layout.
        val remainingHeight = safeHeight - (subscriptionTopper.measuredHeight + (nativeLayout?.measuredHeight ?: 0) + (nativeLayout?.getMargins()?.getTop() ?: 0))

        measureChildWithMargins(contentCoverView,
            widthMeasureSpec,
            widthUsed,
            MeasureSpec.makeMeasureSpec((remainingHeight + maskExtra).coerceAtLeast(0), MeasureSpec.EXACTLY),
            0)

        measureChildWithMargins(loadingSpinner, widthMeasureSpec, widthUsed, heightMeasureSpec, 0)

        // The card background is stretched to the group's full final height so it backs the whole
        // stack.
        measureChildWithMargins(cardBackground, widthMeasureSpec, widthUsed, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0)

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Every child starts at the same left edge, inset by the progress-scaled margin; the ads
        // recenter from there.
        val cursorX = paddingStart + currentLeftRightMargins()
        var cursorY = paddingTop + currentTopMargin()

        cursor.set(cursorX, cursorY)
        // The background goes at the top-left corner before cursorY advances past any child, so it
        // sits behind the whole stack.
        placeView(cardBackground, cursor)

        cursor.set(cursorX, cursorY)

        // Children that are not GONE are placed, but only VISIBLE ones push later children down,
        // which matches the heights counted in onMeasure.
        if (subscriptionTopper.isNotGone) {
            cursor.x = cursorX
            placeView(subscriptionTopper, cursor)
            if (subscriptionTopper.isVisible) {
                cursorY += subscriptionTopper.measuredHeight + subscriptionTopper.getMargins().getHeight()
            }
        }

        if (nativeLayout?.isNotGone == true) {
            cursor.x = cursorX
            placeView(nativeLayout!!, cursor)
            if (nativeLayout?.isVisible == true) {
                cursorY += nativeLayout!!.measuredHeight + nativeLayout!!.getMargins().getHeight()
            }
        }

        if (foldAdView?.isNotGone == true) {
            // Centers the ad horizontally. Example: width 1080, ad 640 wide, no side margins gives
            // 1080 − 640 = 440, halved to an offset of 220.
            cursor.x = cursorX + (width - foldAdView!!.measuredWidth - foldAdView!!.getMargins().getWidth())/2
            placeView(foldAdView!!, cursor)
            if(foldAdView?.isVisible == true) {
                cursorY += foldAdView!!.measuredHeight + foldAdView!!.getMargins().getHeight()
            }

            // A disclaimer is placed only inside its ad's branch, so it never appears without its
            // ad view.
            if (foldAdDisclaimer.isNotGone) {
                cursor.x = cursorX
                placeView(foldAdDisclaimer, cursor)
                if (foldAdDisclaimer.isVisible) {
                    cursorY += foldAdDisclaimer.measuredHeight + foldAdDisclaimer.getMargins().getHeight()
                }
            }
        }

        if (scrollProxy.isNotGone) {
            cursor.x = cursorX
            placeView(scrollProxy, cursor)
            if (scrollProxy.isVisible) {
                cursorY += scrollProxy.measuredHeight + scrollProxy.getMargins().getHeight()
            }
        }

        // Adds the padding computed in onMeasure between the web content and the footer section.
        cursor.y += extraPadding

        if (footerAdView?.isNotGone == true) {
            cursor.x = cursorX + (width - footerAdView!!.measuredWidth - footerAdView!!.getMargins().getWidth())/2
            placeView(footerAdView!!, cursor)
            if(footerAdView?.isVisible == true) {
                cursorY += footerAdView!!.measuredHeight + footerAdView!!.getMargins().getHeight()
            }

            if (footerAdDisclaimer.isNotGone) {
                cursor.x = cursorX
                placeView(footerAdDisclaimer, cursor)
                if (footerAdDisclaimer.isVisible) {
                    cursorY += footerAdDisclaimer.measuredHeight + footerAdDisclaimer.getMargins().getHeight()
                }
            }
        }

        if (taboolaView.isNotGone) {
            cursor.x = cursorX + (width - taboolaView.width)/2
            placeView(taboolaView, cursor)
            if (taboolaView.isVisible) {
                cursorY += taboolaView.measuredHeight + taboolaView.getMargins().getHeight()
            }
        }

        if (relatedTextView.isNotGone) {
            cursor.x = cursorX
            placeView(relatedTextView, cursor)
            if (relatedTextView.isVisible) {
                cursorY += relatedTextView.measuredHeight + relatedTextView.getMargins().getHeight()
            }
        }

        // Related rows stack in list order; hidden rows are placed but take no height.
        relatedViews.forEach { view ->
            if (view.isNotGone) {
                cursor.x = cursorX
                placeView(view, cursor)
                when {
                    view.isVisible -> {
                        cursorY += view.measuredHeight + view.getMargins().getHeight()
                    }
                }
            }
        }

        if (bottomAdView?.isNotGone == true) {
            cursor.x = cursorX + (width - bottomAdView!!.measuredWidth - bottomAdView!!.getMargins().getWidth())/2
            placeView(bottomAdView!!, cursor)
            if (bottomAdView?.isVisible == true) {
                cursorY += bottomAdView!!.measuredHeight + bottomAdView!!.getMargins().getHeight()
            }

            if (bottomAdDisclaimer.isNotGone) {
                cursor.x = cursorX
                placeView(bottomAdDisclaimer, cursor)
                if (bottomAdDisclaimer.isVisible) {
                    cursorY += bottomAdDisclaimer.measuredHeight + bottomAdDisclaimer.getMargins().getHeight()
                }
            }
        }

        // Saved so that the next label, placed after the cover, starts at the same y as the cover
        // rather than below the spinner.
        val top = cursor.y

        if (contentCoverView.isNotGone) {
            cursor.x = cursorX
            placeView(contentCoverView, cursor)

            // Centers the spinner within the cover's measured width and places it at the running
            // cursorY.
            val spinnerX = contentCoverView.measuredWidth/2 - loadingSpinner.measuredWidth/2
            cursor.set(spinnerX, cursorY)
            placeView(loadingSpinner, cursor)
        }

        cursor.y = top

        if (nextLabel.isNotGone) {
            cursor.x = cursorX
            placeView(nextLabel, cursor)
        }

        // Layout moves the native layout, so the slide based on its top is recomputed with the
        // stored fraction.
        updateTopperTransition(transitionPercent)
    }

    /**
     * Allowed and requested gives VISIBLE; allowed but not requested gives INVISIBLE, which keeps
     * the view placed but adds no height; not allowed gives GONE.
     */
    private fun shouldBeVisible(canShow: Boolean, shouldShow: Boolean): Int = when {
        (shouldShow && canShow) -> VISIBLE
        canShow -> INVISIBLE
        else -> GONE
    }

    private fun currentCornerRadius(isFooter: Boolean): Float {
        // true gives the full dp(3) radius whatever the progress; false scales it, for example
        // progress 50 gives dp(3) × 0.5.
        return ((if (isFooter) 100f else currentProgress) * 0.01 * dp(3)).toFloat()
    }

    private fun currentLeftRightMargins() = (currentProgress * 0.01 * dp(16)).toInt()

    private fun currentTopMargin() = (currentProgress * 0.01 * dp(12)).toInt()

    /**
     * After the base offset, each listener receives this group's new top position.
     */
    override fun offsetTopAndBottom(offset: Int) = super.offsetTopAndBottom(offset).also {
        offsetListeners.forEach {
            it.onOffsetTopAndBottom(top)
        }
    }

    /**
     * measureChildWithMargins casts each child's params to MarginLayoutParams, so all three
     * generators produce that type.
     */
    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(super.generateDefaultLayoutParams())

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams =
        MarginLayoutParams(p)

    /**
     * Does nothing to the mode unless forced or the mode changes. The topper visibility, the
     * corner radius and the topper slide are updated on every call.
     */
    fun setCardMode(shouldBeCard: Boolean, shouldAnimate: Boolean, transitionPercent: Float?, forceUpdate: Boolean) {
        if (forceUpdate || shouldBeCard != isCardMode) {
            isCardMode = shouldBeCard

            // In card mode the native layout gets dp(2) of elevation; outside it gets none.
            nativeLayout?.apply {
                elevation = if (shouldBeCard) this@ArticleViewGroup.dpFloat(2) else 0f
            }

            when {
                // A running animation is turned around in place instead of restarted, so a quick
                // toggle animates back from the current value.
                cardProgressAnimator.isRunning -> cardProgressAnimator.reverse()
                !shouldAnimate -> {
                    animatedProgress = if (isCardMode) 100f else 0f
                    refresh()
                }
                // reverse() plays 0→100 toward card mode, start() plays 100→0 toward full-bleed.
                isCardMode -> cardProgressAnimator.reverse()
                else -> cardProgressAnimator.start()
            }

            // Leaving card mode demotes allowed content to INVISIBLE; it becomes visible again
            // through doneLoading or stopLoading.
            if (!isCardMode) showContent(false)
        }

            // The topper can show during a transition even in card mode.
            displayTopper(transitionPercent != null)

        (nativeLayout as? CardView)?.apply {
            radius = currentCornerRadius(isCardMode)
        }

        updateTopperTransition(transitionPercent)
    }

    private fun updateTopperTransition(percentage: Float?) {
        // Example: a null fraction becomes 0 and gives no slide; a fraction of 1 slides everything
        // up by the native layout's full top offset.
        val percent = topperInterpolator.getInterpolation(percentage ?: 0f).also {
            transitionPercent = percentage
        }
        val slide = -((nativeLayout?.top ?: 0) * percent)
        // The topper is excluded so it stays in place while every other visible view slides up
        // over it.
        allViews.filter { it != subscriptionTopper }
            .filter { it.visibility == VISIBLE }
            .forEach { it.translationY = slide }
    }

    private fun showContent(shouldShow: Boolean) {
        foldAdView?.visibility = shouldBeVisible((foldAdView != null), shouldShow)
        foldAdDisclaimer.visibility = shouldBeVisible((foldAdView != null) && showFoldDisclaimer, shouldShow)
        // The web content shows only when the last loadWebContent call received HTML.
        showWebView(canShowScrollProxy && shouldShow)
        footerAdView?.visibility = shouldBeVisible((footerAdView != null), shouldShow)
        footerAdDisclaimer.visibility = shouldBeVisible((footerAdView != null) && showFooterDisclaimer, shouldShow)
        taboolaView.visibility = shouldBeVisible(canShowTaboolaAd, shouldShow)
        relatedTextView.visibility = shouldBeVisible(canShowRelated, shouldShow)
        // A row needs its own data flag and the section-wide related flag to be allowed.
        relatedViews.forEachIndexed { index, view ->
            view.visibility = shouldBeVisible(canShowRelatedlist[index] && canShowRelated, shouldShow)
        }
        bottomAdView?.visibility = shouldBeVisible((bottomAdView != null), shouldShow)
        bottomAdDisclaimer.visibility = shouldBeVisible((bottomAdView != null) && showBottomDisclaimer, shouldShow)
        nextLabel.visibility = shouldBeVisible(canShowNext, shouldShow)
    }

    private fun displayTopper(inTransition: Boolean) {
        // Shown only when allowed by showTopper and either transitioning or not in card mode.
        // Changing it triggers layout because the topper's height shifts everything below.
        val visibility = if (canShowTopper && (inTransition || !isCardMode)) VISIBLE else GONE
        if (subscriptionTopper.visibility != visibility) {
            subscriptionTopper.visibility = visibility
            requestLayout()
        }
    }

    /**
     * The page reports its height in CSS pixels, and the density converts it to pixels: 1200 at
     * density 2.625 gives 3150. The work is posted through the context cast as an Activity so that
     * it runs on the UI thread.
     */
    fun resizeWebView(height: Float) {
        (this.context as Activity).runOnUiThread {
            val newHeight = height * context.getDensity()
            scrollProxy.resizeTo(newHeight.toInt())
            refresh()
        }
    }

    /**
     * Must run before content loads: the holder stored here receives every forwarded signal, and
     * the signal extension routes page signals back to this group's on*Signal methods. A null
     * chrome client is replaced by a plain WebChromeClient.
     */
    fun setupWebView(holder: HybridArticleViewHolder, chromeClient: WebChromeClient?) {
        this.holder = holder
        val chromeClient = chromeClient ?: WebChromeClient()
        val mlnWebClient = ExtensibleWebClient()
        mlnWebClient.addExtension(MLNSignalExtension(this@ArticleViewGroup))
        val cacheFile = CacheUtils.getInternalCacheDir(webView.context, "webview")

        webView.articleConfig(cacheFile)

        webView.webViewClient = mlnWebClient
        webView.webChromeClient = chromeClient
    }

    fun loadWebContent(template: ArticleTemplate, htmlString: String?, subcategory: Subcategory) {
        // Hides the web area first; with null HTML nothing is loaded, and canShowScrollProxy keeps
        // it hidden.
        showWebView(false)
        canShowScrollProxy = htmlString != null
        if (htmlString != null) {
            // The article HTML's "[[CLOSING_SCRIPT]]" token is turned into a real closing script
            // tag, ignoring case, before insertion.
            val safeHTML = htmlString
                .replace("[[CLOSING_SCRIPT]]", "</script>", ignoreCase = true)

            val templateHtml = template.getTemplateForSubcategory(subcategory)
            // The template's ARTICLE_SOURCE marker receives the article, and its ARTICLE_CODE
            // marker receives a script that defines an application object for the page.
            val loadingHtml = templateHtml
                .replace("<!--ARTICLE_SOURCE-->", safeHTML, ignoreCase = true)
                .replace("<!--ARTICLE_CODE-->", "var application = { \"appVersion\":\"4.32.0.x\" };")
            // The per-subcategory base URL lets relative resources in the template resolve.
            webView.loadDataWithBaseURL(template.getTemplateBaseUrlForSubcategory(subcategory), loadingHtml, "text/html", "utf-8", null)
        }
    }


    fun setFontSize(fontSize: Int) {
        webView.settings.defaultFontSize = fontSize
        // Sets the native default size, then calls the page's setFontSize function with "0". The
        // relayout is posted so that measuring sees the text reflowed at the new size.
        val fontSizeCall = WebUtils.buildJsCall("setFontSize", "0")
        webView.loadUrl(fontSizeCall)
        webView.post {
            webView.requestLayout()
            refresh()
        }
    }

    private fun initScripts() {
        // Runs the page's initScripts with true; the result is ignored.
        webView.evaluateJavascript("initScripts(true)") {}
    }

    fun stopMedia() {
        webView.evaluateJavascript("stopMedia()") {
            Timber.d("${hashCode()} - Stopped all media >> $it")
        }
    }

    /**
     * A null response gives null. Resizeable ads fill the width minus dp(16) on each side, and
     * other ads wrap their content. Every ad gets a dp(20) top margin and starts GONE until
     * showContent reveals it.
     */
    private fun getAdView(adResponse: AdResponse.Mixed?) : View? = adResponse?.let { response ->
        response.adView.apply {
            layoutParams = if (response.isResizeable) {
                MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also { lp ->
                    lp.leftMargin = this@ArticleViewGroup.dp(16)
                    lp.rightMargin = this@ArticleViewGroup.dp(16)
                }
            } else {
                MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            }.apply {
                topMargin = this@ArticleViewGroup.dp(20)
            }
            visibility = View.GONE
        }.also {
            response.onResume()
        }
    }

    fun setFoldAd(ad: AdResponse.Mixed?) {
        showFoldDisclaimer = ad?.requiresDisclaimer ?: false
        // Replaces the child only when the response carries a different view. Even a null ad marks
        // the slot loaded, so a missing ad never blocks completion.
        if (foldAdView != ad?.adView) {
            Timber.d("showing fold ad")
            foldAdView = getAdView(ad)
        }
        foldAdLoaded = true
    }

    fun setFooterAd(ad: AdResponse.Mixed?) {
        showFooterDisclaimer = ad?.requiresDisclaimer ?: false
        if (footerAdView != ad?.adView) {
            Timber.d("showing footer ad")
            footerAdView = getAdView(ad)
        }
        footerAdLoaded = true
    }

    /**
     * taboolaView takes precedence: when given, the native rows stay hidden. Otherwise up to three
     * related items fill the rows, later items are ignored, and missing ones leave their rows
     * disallowed.
     */
    fun setRelated(taboolaAd: AdResponse.Related?, related: List<ArticleAdapter.RelatedData>?, subcategory: Subcategory) {
        canShowTaboolaAd = false
        canShowRelated = false
        when {
            taboolaAd != null -> {
                Timber.d("showing taboola for related")
                canShowTaboolaAd = true
                // Clears previous content so the frame holds only the current ad view.
                taboolaView.removeAllViews()
                taboolaAd.onResume()
                taboolaView.addView(taboolaAd.adView)
            }
            !related.isNullOrEmpty() -> {
                Timber.d("showing native for related")
                relatedViews.forEachIndexed { index, view ->
                    val data = if (related.size > index) related[index] else null
                    canShowRelatedlist[index] = data != null
                    data?.let {
                        canShowRelated = true
                        view.findTypedView<TextView>(R.id.title_text)
                            .bindOrHide(data.title) { text = it }
                        view.findTypedView<TextView>(R.id.body_text)
                            .bindOrHide(data.summary) { text = it }
                        view.findTypedView<ImageView>(R.id.image)
                            .bindOrHide(data.imageUrl) { url ->
                                Picasso.get().load(url).fit().centerCrop().placeholder(R.drawable.image_placeholder).into(this)
                            }
                        // The click works only when the context is an ArticleStream; it scrolls to
                        // the item's dataIndex and then records the metric.
                        view.setOnClickListener {
                            (context as? ArticleStream)?.scrollToArticle(data.dataIndex)
                            (context as? ArticleStream)?.fireRelatedClickMetric(subcategory, data.title)
                        }
                    }
                }
            }
        }
        // Set even when both inputs are null or empty, so the related slot never blocks
        // completion.
        relatedLoaded = true
    }

    fun setBottomAd(ad: AdResponse.Mixed?) {
        showBottomDisclaimer = ad?.requiresDisclaimer ?: false
        if (bottomAdView != ad?.adView) {
            Timber.d("showing bottom ad")
            bottomAdView = getAdView(ad)
        }
        bottomAdLoaded = true
    }

    private fun showWebView(shouldShow: Boolean) {
        scrollProxy.visibility = if (shouldShow) VISIBLE else GONE
    }

    fun pause() {
        webView.onPause()
    }

    fun resume() {
        webView.onResume()
    }

    /**
     * Shows the cover and spinner and demotes allowed content to INVISIBLE. The topper stays
     * visible only when allowed and not in card mode.
     */
    fun startLoading() {
        loadingState = LoadState.Loading
        contentCoverView.visibility = VISIBLE
        loadingSpinner.visibility = VISIBLE
        displayTopper(false)
        showContent(false)
        refresh()
    }

    /**
     * Temporarily switching from Loaded to Loading forces stopLoading to run again, re-applying
     * the font size, content visibility and topper for an already loaded page.
     */
    fun setActive() {
        if (loadingState == LoadState.Loaded) {
            loadingState = LoadState.Loading
            stopLoading()
            refresh()
        }
    }

    /**
     * Hides the cover and spinner, and re-applies the current font size so that the page's
     * setFontSize call runs after load.
     */
    private fun stopLoading() {
        if (loadingState != LoadState.Loaded) {
            loadingState = LoadState.Loaded
            contentCoverView.visibility = INVISIBLE
            loadingSpinner.visibility = INVISIBLE

            setFontSize(webView.settings.defaultFontSize)

            showContent(true)
            displayTopper(false)
            refresh()
        }
    }

    /**
     * Resetting the loaded flags fires doneLoading, which shows content, so showContent(false)
     * must come after the resets. Clearing the ad views removes their children.
     */
    fun unload() {
        loadingState = LoadState.Unloaded
        scrollProxy.reset()

        canShowTopper = false
        canShowScrollProxy = false
        showFoldDisclaimer = false
        showFooterDisclaimer = false
        canShowTaboolaAd = false
        canShowRelated = false
        // Keeps all three entries and sets each to false, so the list stays the same size as
        // relatedViews.
        canShowRelatedlist.fill(false)
        canShowNext = false

        foldAdLoaded = false
        foldAdView = null
        webViewLoaded = false
        footerAdLoaded = false
        footerAdView = null
        relatedLoaded = false
        bottomAdLoaded = false
        bottomAdView = null

        showContent(false)
        displayTopper(false)
        contentCoverView.visibility = INVISIBLE
        loadingSpinner.visibility = INVISIBLE
        refresh()
    }

    /**
     * Invalidates drawing and requests a new measure and layout, so progress and visibility
     * changes take effect.
     */
    private fun refresh() {
        invalidate()
        requestLayout()
    }

    fun setTint(tint: Int) {
        // SRC_IN recolors the spinner's indeterminate drawable with the tint while keeping its
        // shape.
        loadingSpinner.indeterminateDrawable.colorFilter = PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN)
        topicNameView.setTextColor(tint)
        relatedTextView.setTextColor(tint)
        nextLabel.setTextColor(tint)
        bottomAdDisclaimer.setTextColor(tint)
        footerAdDisclaimer.setTextColor(tint)
        foldAdDisclaimer.setTextColor(tint)
    }

    fun showTopper(shouldShow: Boolean) {
        // Only stores permission; the topper's visibility changes on the next displayTopper call.
        canShowTopper = shouldShow
    }

    fun setNativeLayout(view: View) {
        nativeLayout = view
        // Inserted at child index 2 so it sits at a fixed position in drawing order among the
        // inflated children.
        addView(view, 2)
    }

    fun showNext(shouldShow: Boolean) {
        // Takes effect on the next showContent call.
        canShowNext = shouldShow
    }

    fun addOffsetListener(listener: OffsetListener) {
        offsetListeners.add(listener)
    }

    fun removeOffsetListener(listener: OffsetListener) {
        // Removes every equal entry, so a listener added twice is fully removed.
        offsetListeners.removeAll { it == listener }
    }

    fun clearOffsetListeners() {
        // Also drops scrollProxy, which then stops tracking offsets until it is added again.
        offsetListeners.removeAll { true }
    }

    /**
     * An EXACTLY spec using the parent's measured height, or this group's own height when there is
     * no ViewGroup parent.
     */
    fun getParentMeasureSpec(): Int = (parent as? ViewGroup)?.run {
        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    } ?: MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)

    override fun onAppEventSignal(signal: AppEventSignal?) {
        // Page signals are handled by the holder stored in setupWebView; before that call they are
        // dropped.
        holder?.onAppEventSignal(signal)
    }

    override fun onNavigationSignal(signal: NavigationSignal) {
        holder?.onNavigationSignal(signal)
    }

    override fun onOpenSignal(signal: OpenSignal?) {
        holder?.onOpenSignal(signal)
    }

    override fun onHeightChangeSignal(height: Float) {
        // The page's reported height resizes the scroll proxy.
        resizeWebView(height)
    }

    override fun onReadySignal() {
        Timber.d("${hashCode()} - ready signal received in viewgroup.")
        // The loaded flag is set in a posted task after a relayout request, so completion is
        // checked on a later UI pass; the scripts and the holder are notified right away.
        post {
            webView.requestLayout()
            webViewLoaded = true
        }
        initScripts()
        holder?.onReadySignal()
    }

    interface OffsetListener {
        /**
         * Receives the group's top after each offsetTopAndBottom call.
         */
        fun onOffsetTopAndBottom(overlordTop: Int?)
    }

    // Finds a child view of the given type, failing fast when it is missing or of another type
    private inline fun <reified T : View> View.findTypedView(id: Int): T =
        findViewById<View>(id) as? T
            ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")
}
