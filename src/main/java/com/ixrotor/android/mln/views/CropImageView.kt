package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates
import kotlin.ranges.coerceAtMost

open class CropImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attributeSet, defStyle) {
    companion object {
        private const val NO_IMAGE_RES = 0
    }

    var placeholder: Int = NO_IMAGE_RES
    var previewRatio: Float by Delegates.observable(0.6363636f) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            requestLayout()
        }
    }

    var previewPercent: Float by Delegates.observable(0.0f) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            requestLayout()
        }
    }

    private var loadedImage: ImageInfo? = null
    private val scaleMatrix = Matrix()
    private var isLoadDeferred = false

    init {
        val styleable = R.styleable.CropImageView
        attributeSet.styledAttributes(
            context,
            styleable
        ) {
            previewRatio = getFloat(R.styleable.CropImageView_preRevealRatio, previewRatio)
        }

        // onDraw places the image through imageMatrix, which only takes effect in MATRIX scale
        // type.
        scaleType = ImageView.ScaleType.MATRIX
    }

    /**
     * Load an image resource into the view
     *
     * @param url the remote URL of the image
     * @param heightToWidthRatio The ratio of image height to width.  If a ratio is not provided, the default from the XML will be used.
     * @param loadGravity The view gravity to obey during the load - See [android.view.Gravity] for gravity rules
     */
    fun loadImage(
        url: String,
        heightToWidthRatio: Float? = null,
        loadGravity: Int? = null
    ) {
        val info = ImageInfo(
            url,
            heightToWidthRatio ?: previewRatio,
            loadGravity
        )
        // ImageInfo is a data class, so reloading the same url, ratio and gravity leaves the
        // current image and request untouched.
        if (loadedImage != info) {
            clearImage()
            loadedImage = info

            if (measuredWidth != 0 && measuredHeight != 0) {
                // The view has already been measured, so the image can be requested now
                requestImage(info)
            } else {
                // Layout hasn't occurred yet, so we don't have in intended size to request an appropriately sized image.  Deferring the load until layout.
                isLoadDeferred = true
                // Marks the view for a new measure so onLayout runs and picks up the deferred
                // request.
                forceLayout()
            }
        }
    }

    /**
     * Reset the view to release references to held images and clear any pending requests.
     */
    fun clearImage() {
        isLoadDeferred = false
        loadedImage = null
        // Cancels any pending request aimed at this view so a late result cannot overwrite the
        // next image.
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val fullRatio = loadedImage?.ratio ?: previewRatio
        val previewInterval = previewRatio - fullRatio
        // With percent 0 the height uses the full image ratio; with percent 1 it uses
        // previewRatio. The cap keeps the view from growing taller than the full image, e.g. full
        // 0.5, preview 0.6364, percent 1 gives 0.6364 capped to 0.5.
        val effectiveRatio = (previewInterval * previewPercent + fullRatio).coerceAtMost(fullRatio)
        // Width comes from the parent's spec; only the height is derived, e.g. width 1100 at ratio
        // 0.5 gives height 550.
        setMeasuredDimension(measuredWidth, (measuredWidth * effectiveRatio).toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val imageInfo = loadedImage
        // Without the deferred flag, every layout pass would start a new request.
        if (imageInfo != null && isLoadDeferred && measuredWidth > 0) {
            requestImage(imageInfo)
        }
    }

    private fun requestImage(imageInfo: ImageInfo) {
        isLoadDeferred = false
        val intendedWidth = measuredWidth
        // The request size uses the full image ratio, not the measured height, so a partly
        // revealed view still loads the whole image at display width.
        val intendedHeight = (measuredWidth * imageInfo.ratio).toInt()
        Picasso.get()
            .load(imageInfo.url)
            .resize(intendedWidth, intendedHeight)
            .apply {
                if (placeholder == NO_IMAGE_RES) noPlaceholder()
                else placeholder(placeholder)
            }
            .apply {
                imageInfo.cropGravity?.let {
                    centerCrop(it)
                }
            }
            .into(this)
    }

    override fun onDraw(canvas: Canvas) {
        scaleMatrix.reset()
        if (drawable != null) {
            // Scales the drawable to fill the padded width; its height then follows its own aspect
            // ratio and may overflow or underfill the view.
            val scale =
                (measuredWidth - paddingLeft - paddingRight) / drawable.intrinsicWidth.toFloat()
            scaleMatrix.postScale(scale, scale)

            val imageGravity = loadedImage?.cropGravity
            if (imageGravity != null) {
                val scaledImageHeight = (drawable.intrinsicHeight * scale)
                val scaledPaddingHeight =
                    measuredHeight - paddingTop - paddingBottom - scaledImageHeight

                // Only the vertical bits of the gravity matter here; horizontal placement is fixed
                // by the width-fitting scale.
                val translateY = when (Gravity.VERTICAL_GRAVITY_MASK and imageGravity) {
                    Gravity.CENTER_VERTICAL -> scaledPaddingHeight / 2
                    // When the image is taller than the view this offset is negative, shifting the
                    // image up so its bottom edge stays visible.
                    Gravity.BOTTOM -> scaledPaddingHeight
                    else -> 0f
                }
                scaleMatrix.postTranslate(0f, translateY)
            }
        }
        imageMatrix = scaleMatrix
        super.onDraw(canvas)
    }

    /** Metadata for a target image */
    private data class ImageInfo(
        val url: String,
        val ratio: Float,
        val cropGravity: Int?
    )
}
