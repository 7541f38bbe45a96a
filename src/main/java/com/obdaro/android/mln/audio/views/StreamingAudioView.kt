/*
 * Shows a round play/pause button over a blurred, darkened copy of a station image, with a sharp
 * fitted copy of the same image in a card either above the button or centered behind it.
 * setStationImage starts two Picasso loads sized from the current measured size, or waits for the
 * next layout if the view has no size yet. Their DrawableTarget callbacks set the view's own
 * background and the card's background, then request layout. onMeasure sizes the card from its
 * drawable's intrinsic size and sets centerButton, which onLayout reads to choose between stacking
 * and centering.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.transition.TransitionManager

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrotor.android.mln.views.picasso.BlurTransformation
import com.ixrotor.android.mln.views.picasso.DrawableTarget
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class StreamingAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Read once in init from the StreamingAudioView attributes as pixels, defaulting to 0.
     * buttonSize makes the button an exact square, outerPadding is applied on every side, and
     * innerPadding is extra height under the button in the stacked layout.
     */
    var buttonSize: Int
    var innerPadding: Int
    var outerPadding: Int

    /**
     * Kept as fields so the same instances can be passed to cancelRequest in setStationImage,
     * loadImage and onDetachedFromWindow.
     */
    private val backgroundTarget: DrawableTarget
    private val stationTarget: DrawableTarget

    private val stationImage: CardView
    private val mediaButton: FloatingActionButton

    /**
     * Written by onMeasure and read by onLayout, so it always reflects the latest measure pass.
     */
    private var centerButton = false
    private var isPlaying = false
    /**
     * Set when both loads start and cleared by clearImage; onStationImageLoad uses it to tell how
     * long the image took.
     */
    private var loadStartTime: Long? = null
    private var imageUrl: String? = null
    /**
     * Tracked so a newer URL or a null can remove the deferred load before it fires for a stale
     * URL.
     */
    private var pendingLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Receives the play state as it was at the click; setPlaying does not call it, so the owner
     * must update the icon itself.
     */
    var onControlClickListener: ((Boolean) -> Unit)? = null

    /**
     * Maps 0..1 to the alpha of a black SRC_OVER filter on the current background, e.g. 0.4 gives
     * alpha 102. Only the attribute value is clamped in init, and backgrounds loaded later get the
     * same tint through darkColorFilter.
     */
    var darkTintAlpha:Float by Delegates.observable(0.0f){
        _, oldValue, newValue ->  if(background != null)
        background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ColorUtils.setAlphaComponent(Color.BLACK, (255 * newValue).toInt()), BlendModeCompat.SRC_OVER)
    }

    /**
     * Builds a new filter on each read, so it always uses the current darkTintAlpha.
     */
    private val darkColorFilter: ColorFilter get() = PorterDuffColorFilter(ColorUtils.setAlphaComponent(Color.BLACK, (255 * darkTintAlpha).toInt()), PorterDuff.Mode.SRC_OVER)

    init {
        stationImage = CardView(context).apply {
            visibility = GONE
        }

        mediaButton = FloatingActionButton(context).apply {
            // 8dp converted to pixels.
            compatElevation = 8 * context.resources.displayMetrics.density
            size = FloatingActionButton.SIZE_AUTO
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            backgroundTintList = ColorStateList.valueOf(MobileLocalNews.getAppThemeTinter().color)
            setRippleColor(ColorStateList.valueOf(MobileLocalNews.getAppThemeTinter().darkColor))
        }

        backgroundTarget = DrawableTarget(context.resources) {
            onBackgroundImageLoad(it)
        }
        stationTarget = DrawableTarget(context.resources) {
            onStationImageLoad(it)
        }

        // The typed array is recycled once the four values are read, and darkTintAlpha is clamped
        // to 0..1 before its observer runs.
        context.obtainStyledAttributes(attrs, R.styleable.StreamingAudioView).run {
            buttonSize = getDimension(R.styleable.StreamingAudioView_buttonSize, 0f).toInt()
            innerPadding = getDimension(R.styleable.StreamingAudioView_innerPadding, 0f).toInt()
            outerPadding = getDimension(R.styleable.StreamingAudioView_outerPadding, 0f).toInt()
            darkTintAlpha = max(0f,min(1f,getFloat(R.styleable.StreamingAudioView_darkTintAlpha, 0f)))
            recycle()
        }

        addView(mediaButton)
        addView(stationImage)

        mediaButton.setOnClickListener {
            onControlClickListener?.invoke(isPlaying)
        }
        // Sets the initial play icon.
        setPlaying(false)
    }

    /**
     * Does nothing for a repeated URL. Otherwise both in-flight loads and any deferred load are
     * cancelled first, so a late result for the previous URL cannot replace the new one.
     */
    fun setStationImage(url: String?) {
        if (url != imageUrl) {
            Picasso.get().run {
                cancelRequest(stationTarget)
                cancelRequest(backgroundTarget)
                pendingLayoutListener?.let { removeOnLayoutChangeListener(it) }
                pendingLayoutListener = null

                if (url != null) {
                    loadImage(url)
                } else {
                    clearImage()
                }
                imageUrl = url
            }
        }
    }

    /**
     * Only swaps the icon and the state reported by clicks.
     */
    fun setPlaying(playing: Boolean) {
        isPlaying = playing

        @DrawableRes val iconRes: Int =
            if (isPlaying) {
                R.drawable.pause_white_48dp
            } else {
                R.drawable.ic_video_play
            }
        this.mediaButton.setImageResource(iconRes)
    }

    /**
     * SRC_IN replaces the button background's colors with color while keeping its shape.
     */
    fun setTint(@ColorInt color: Int) {
        mediaButton.background?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
    }

    /**
     * Cancels both loads so their callbacks do not change a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Picasso.get().cancelRequest(stationTarget)
        Picasso.get().cancelRequest(backgroundTarget)
    }

    /**
     * The button is always measured as a buttonSize square. The card is scaled from its drawable's
     * intrinsic size to fit the space left after outerPadding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var wSize = MeasureSpec.getSize(widthMeasureSpec)
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)

        mediaButton.measure(
            MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY)
        )

        // With no drawable both are -1, which sends measuring to the button-only branch below.
        val imgHeight = stationImage.background?.intrinsicHeight ?: -1
        val imgWidth = stationImage.background?.intrinsicWidth ?: -1
        val imgAspect = imgWidth / imgHeight.toFloat()
        var imgMeasureHeight: Int
        var imgMeasureWidth: Int

        var desiredH: Int
        var desiredW: Int

        if (imgHeight > 0 && imgWidth > 0) {
            // An UNSPECIFIED bound falls back to the intrinsic size, and an AT_MOST bound never
            // scales the image up.
            wSize = when (wMode) {
                MeasureSpec.AT_MOST -> {
                    min(imgWidth, wSize - 2 * outerPadding)
                }
                MeasureSpec.EXACTLY -> {
                    wSize - 2 * outerPadding
                }
                else -> {
                    imgWidth
                }
            }
            var hSize = when (hMode) {
                MeasureSpec.AT_MOST -> {
                    min(imgHeight, hSize - 2 * outerPadding)
                }
                MeasureSpec.EXACTLY -> {
                    hSize - 2 * outerPadding
                }
                else -> {
                    imgHeight
                }
            }

            // Whichever bound gives the smaller scale ratio against the intrinsic size drives the
            // scale, and the other side follows the aspect ratio. Example: a 400x200 image in a
            // 300x300 space gives 300/400=0.75 < 300/200=1.5, so the width is 300 and the height
            // 300/2.0=150.
            if (wSize / imgWidth.toFloat() < hSize / imgHeight.toFloat()) {
                imgMeasureWidth = wSize
                imgMeasureHeight = (imgMeasureWidth / imgAspect).toInt()
            } else {
                imgMeasureHeight = hSize
                imgMeasureWidth = (imgMeasureHeight * imgAspect).toInt()
            }

            stationImage.measure(
                MeasureSpec.makeMeasureSpec(imgMeasureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imgMeasureHeight, MeasureSpec.EXACTLY)
            )

            // Stacked size: image, inner padding and button in a column, as wide as the wider of
            // image and button.
            desiredW = max(imgMeasureWidth, buttonSize) + outerPadding * 2
            desiredH = imgMeasureHeight + buttonSize + innerPadding + outerPadding * 2
            // If the height spec cannot hold the stacked column, the button is centered over the
            // image instead, and the height only needs the taller of the two.
            centerButton = desiredH > MeasureUtils.clampToSpec(desiredH, heightMeasureSpec)
            if (centerButton) {
                desiredH = max(imgMeasureHeight, buttonSize) + outerPadding * 2
            }
        } else {
            // With no image only the padded button is measured, and it is always centered.
            desiredH = buttonSize + outerPadding * 2
            centerButton = true
            desiredW = buttonSize + outerPadding * 2
        }

        desiredW = MeasureUtils.clampToSpec(desiredW, widthMeasureSpec)
        desiredH = MeasureUtils.clampToSpec(desiredH, heightMeasureSpec)

        setMeasuredDimension(desiredW, desiredH)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The button is centered horizontally in both layouts.
        val buttonHMargin = (measuredWidth - mediaButton.measuredWidth) / 2

        if (centerButton) {
            val buttonVMargin = (measuredHeight - mediaButton.measuredHeight) / 2
            mediaButton.layout(
                buttonHMargin,
                buttonVMargin,
                buttonHMargin + buttonSize,
                buttonVMargin + buttonSize
            )
            // The card is skipped while GONE, which is its state whenever it has no image.
            if (stationImage.visibility != GONE) {
                val imageHMargin = (measuredWidth - stationImage.measuredWidth) / 2
                val imageVMargin = (measuredHeight - stationImage.measuredHeight) / 2
                stationImage.layout(
                    imageHMargin,
                    imageVMargin,
                    imageHMargin + stationImage.measuredWidth,
                    imageVMargin + stationImage.measuredHeight
                )
            }
        } else {
            val imageHMargin = (measuredWidth - stationImage.measuredWidth) / 2
            val imageBottom = outerPadding + stationImage.measuredHeight
            stationImage.layout(
                imageHMargin,
                outerPadding,
                imageHMargin + stationImage.measuredWidth,
                imageBottom
            )
            // The button is centered in the space under the image, less innerPadding. For example,
            // a height of 400, an image bottom of 216, innerPadding 8 and a 56px button give 216 +
            // (400-216-8-56)/2 = 276.
            val buttonVMargin = imageBottom + (measuredHeight - imageBottom - innerPadding - mediaButton.measuredHeight) / 2
            mediaButton.layout(
                buttonHMargin,
                buttonVMargin,
                buttonHMargin + mediaButton.measuredWidth,
                buttonVMargin + mediaButton.measuredHeight
            )
        }
    }

    /**
     * Requests both sizes from the view's current measured size, so it needs a measured view.
     */
    internal fun loadImage(url: String) {
        if (measuredWidth <= 0 || measuredHeight <= 0) {
            // The request sizes depend on the measured size, so retry once after the next layout
            pendingLayoutListener?.let { removeOnLayoutChangeListener(it) }
            // If the view is still unmeasured after that layout, the call registers itself again.
            pendingLayoutListener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    removeOnLayoutChangeListener(this)
                    pendingLayoutListener = null
                    loadImage(url)
                }
            }
            addOnLayoutChangeListener(pendingLayoutListener)
        } else {
            // Sets the start time used by onStationImageLoad to decide whether to animate.
            loadStartTime = System.currentTimeMillis()
            Picasso.get().run {
                cancelRequest(stationTarget)
                // The card image fits inside the padded area without cropping.
                load(url)
                    .resize(measuredWidth - 2 * outerPadding, measuredHeight - 2 * outerPadding)
                    .centerInside()
                    .into(stationTarget)
                cancelRequest(backgroundTarget)
                // The background fills the whole view, center-cropped and blurred, and is then
                // darkened in onBackgroundImageLoad.
                load(url)
                    .resize(measuredWidth, measuredHeight)
                    .centerCrop()
                    .transform(BlurTransformation(25f, .1F))
                    .into(backgroundTarget)
            }
        }
    }

    /**
     * Clearing the start time makes the card's disappearance unanimated, and the GONE card then
     * lets onMeasure take the button-only path.
     */
    private fun clearImage() {
        loadStartTime = null
        onBackgroundImageLoad(null)
        onStationImageLoad(null)
    }


    /**
     * A null drawable removes the background entirely.
     */
    private fun onBackgroundImageLoad(background: Drawable?) {
        background?.colorFilter = darkColorFilter
        setBackground(background)
    }

    private fun onStationImageLoad(img: Drawable?) {
        // When no load was started this is 0, so no transition is run.
        val loadTime = loadStartTime?.let {
            System.currentTimeMillis() - it
        } ?: 0L

        // The transition is only used when the card had no image and the load took longer than
        // TRANSITION_TIMEOUT_MS; faster loads appear at once.
        if (stationImage.background == null && stationImage.background == null && loadTime > TRANSITION_TIMEOUT_MS) {
            TransitionManager.beginDelayedTransition(this)
        }
        stationImage.background = img
        stationImage.visibility = if (img == null) GONE else VISIBLE
        // The card's intrinsic size drives onMeasure, so a new image needs a fresh measure and
        // layout.
        requestLayout()
    }

    companion object {
        private const val TRANSITION_TIMEOUT_MS = 500
    }
}
