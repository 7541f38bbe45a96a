/*
 * Drives an article's native-content layout. The constructor looks up the title, byline, content
 * and card-padding views, failing fast if any is missing or of the wrong type, and records their
 * starting text sizes. bind fills the byline from the author and publish time, and renders the
 * HTML native content with clickable links. setFontZoom rescales the text from the recorded base
 * sizes, and setCardMode toggles the padding and a click listener. Subclasses can override bind,
 * setActive and unbind, and can use the protected title and media-event helpers.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.repository.model.impl.ViewContentEventData
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

open class NativeController(protected val nativeView: View) {
    /**
     * The as? cast means a missing id and a view that is not a TextView both end in the same
     * IllegalStateException, which names the resource entry.
     */
    protected val titleView: TextView =
        nativeView.findViewById<View>(R.id.title_view) as? TextView
            ?: throw IllegalStateException(
                "Unable to find view with " +
                        "id ${nativeView.resources.getResourceEntryName(R.id.title_view)} " +
                        "and type TextView"
            )
    protected val bylineView: TextView =
        nativeView.findViewById<View>(R.id.byline_view) as? TextView
            ?: throw IllegalStateException(
                "Unable to find view with " +
                        "id ${nativeView.resources.getResourceEntryName(R.id.byline_view)} " +
                        "and type TextView"
            )
    protected val nativeContentView: TextView =
        nativeView.findViewById<View>(R.id.native_view) as? TextView
            ?: throw IllegalStateException(
                "Unable to find view with " +
                        "id ${nativeView.resources.getResourceEntryName(R.id.native_view)} " +
                        "and type TextView"
            )
    protected val cardModePaddingView: View =
        nativeView.findViewById(R.id.card_mode_padding)
            ?: throw IllegalStateException(
                "Unable to find view with " +
                        "id ${nativeView.resources.getResourceEntryName(R.id.card_mode_padding)} " +
                        "and type View"
            )

    /**
     * Holds the current card state so setCardMode can ignore calls that would not change anything.
     */
    protected var isCardMode = false

    /**
     * These sizes are captured once, in pixels, at construction, so each zoom adds to the layout
     * size instead of compounding. For example, a base of 48px with zoom 6 gives 54px, and zoom 0
     * restores 48px.
     */
    private val baseTitleSize = titleView.textSize
    private val baseBylineSize = bylineView.textSize
    val baseNativeSize = nativeContentView.textSize

    open fun bind(
        article: Article,
        subcategory: Subcategory
    ) {
        configureByline(bylineView, article.author, article.pubEpoch)

        nativeContentView.bindOrHide(article.nativeContent) { content ->
            //loads native data
            text = Html.fromHtml(content)
            // Without this movement method, links in the parsed HTML would render but not respond
            // to taps.
            movementMethod = LinkMovementMethod.getInstance()
            setLinkTextColor(Color.parseColor("#333333"))

        }
    }

    open fun setActive(shouldBeActive: Boolean) = Unit

    open fun setCardMode(
        shouldBeCard: Boolean,
        footerListener: View.OnClickListener
    ) {
        // This early return stops a repeated call from reattaching or clearing the listener.
        if (shouldBeCard == isCardMode) return
        if (shouldBeCard) {
            cardModePaddingView.visibility = View.VISIBLE
            nativeView.setOnClickListener(footerListener)
        } else if (!shouldBeCard) {
            cardModePaddingView.visibility = View.GONE
            nativeView.setOnClickListener(null)
        }
        isCardMode = shouldBeCard
    }

    open fun unbind() {

    }

    fun getPeekHeight(): Int {
        // Adds this view's top offset within its parent to the title's bottom edge inside this
        // view, giving the pixel height from the parent's top to the end of the title.
        return nativeView.top + titleView.bottom
    }

    fun setFontZoom(zoomSize: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTitleSize + zoomSize)
        bylineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseBylineSize + zoomSize)
        nativeContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseNativeSize + zoomSize)
    }

    /**
     * Reports one media view through two channels: the session's event factory and
     * TrackEventUseCase. The MediaType is converted into the analytics type for the second.
     */
    protected fun recordMediaViewEvent(
        cat: Category,
        subcat: Subcategory,
        title: String,
        mediaUrl: String,
        type: MediaItem.MediaType
    ) {
        MLNSession.getExistingInstance(nativeView.context).run {
            recordEvent(
                eventFactory
                    .createMediaViewEvent(
                        cat.name,
                        subcat.name,
                        title,
                        mediaUrl,
                        type
                    )
            )
        }
        TrackEventUseCase().invoke(
            CustomEventDataMapper.mapMediaOpenEvent(
                mediaUrl = mediaUrl,
                mediaTitle = title,
                categoryName = cat.name,
                subcategoryName = subcat.name,
                mediaType = ViewContentEventData.Type.fromMediaType(type)
            )
        )
    }

    protected fun configureTitle(
        titleView: TextView,
        title: String
    ) {
        titleView.bindOrHide(title) { text ->
            this.text = text
        }
    }

    protected fun configureTitle(
        titleView: TextView,
        iconSpan: SpannableStringBuilder,
        title: String
    ) {
        // append changes the caller's builder in place and returns it. Passing the same builder
        // again would therefore stack titles after the icon.
        titleView.bindOrHide(title) { text ->
            this.text = iconSpan.append(text)
        }
    }

    private fun configureByline(
        bylineView: TextView,
        author: String?,
        date: Long?
    ) {
        var authorToSet = author ?: ""
        // Null and 0 are both treated as no date. Otherwise the epoch milliseconds are formatted
        // in the device's default zone as the full month name, the day, the year, "at", and a
        // 12-hour time with AM/PM.
        val dateToSet =
            if (date != null && date != 0L) {
                DateTimeFormatter.ofPattern("MMMM d, yyyy 'at' h:mm a").format(
                    ZonedDateTime.ofInstant(
                        Instant.ofEpochMilli(date),
                        ZoneOffset.systemDefault()
                    )
                )
            } else {
                ""
            }

        // With neither author nor date to show, the byline is hidden and no HTML is built.
        if (authorToSet.isEmpty() && dateToSet.isEmpty()) {
            bylineView.visibility = View.GONE
            return
        }

        // separator only when both author and date are shown
        val separator =
            if (authorToSet.isNotEmpty() && dateToSet.isNotEmpty()) " " + nativeView.context.getString(
                R.string.dot_thing
            ) + " " else ""


        bylineView.visibility = View.VISIBLE
        val tintColor = MobileLocalNews.getAppThemeTinter().color
        // Masking with 0xFFFFFF drops the alpha byte so the font color is six hex digits. For
        // example, tint 0xFF1A2B3C gives "#1A2B3C".
        val formattedColor = String.format("#%06X", 0xFFFFFF and tintColor)

        // The author is shown bold in the tint color and the separator in bold. Author and date
        // text are inserted into the markup as-is.
        bylineView.text = HtmlCompat.fromHtml(
            "<font color=\"$formattedColor\"><strong> $authorToSet </strong>" +
                    " </font> <b> $separator </b>$dateToSet",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }
}
