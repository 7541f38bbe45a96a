/*
 * Measures a FrameLayout so its height is derived from the width spec, then lets FrameLayout lay
 * out its children inside that fixed box.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes

/**
 * A FrameLayout whose height follows its width: height = width x [ratio] (height divided by
 * width). A ratio of 0 or less leaves measuring to FrameLayout.
 */
class AspectFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    var ratio: Float = 0f
        set(value) {
            // Only a real change triggers a new layout pass.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    init {
        ratio = attributeSet.styledAttributes(context, R.styleable.AspectFrameLayout) {
            getFloat(R.styleable.AspectFrameLayout_aspectRatio, 0f)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED width has no usable size to scale, so normal measuring applies.
        if (ratio <= 0f || Measure.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = Measure.getSize(widthMeasureSpec)
        // Truncated: width 300 with ratio 0.5625 gives 168.75, so height 168. The parent's height
        // spec is not consulted.
        val height = (width * ratio).toInt()
        // Both sizes are passed as EXACTLY so children are measured against the derived box.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
