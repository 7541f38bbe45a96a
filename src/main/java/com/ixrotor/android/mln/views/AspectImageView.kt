package com.ixrotor.android.mln.views

import android.content.Context
import android.util.AttributeSet

/**
 * An image view sized by the height to width ratio of the image it loads
 * ([CropImageView.loadImage] with the ratio, preview percent 0).
 */
class AspectImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : CropImageView(context, attributeSet, defStyle)
