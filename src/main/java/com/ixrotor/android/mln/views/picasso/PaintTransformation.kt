/*
 * Redraws each loaded bitmap through one held Paint onto a new ARGB_8888 bitmap of equal size,
 * which bakes the paint's alpha and color filter into the pixels. The alpha and filter properties
 * edit that same Paint, and the cache key reads its current filter hash and alpha, so later edits
 * change the key.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.squareup.picasso.Transformation
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

class PaintTransformation(val paint: Paint) : Transformation {

  var alpha :Int
    get() = paint.alpha
    set(a){paint.alpha = a}

  var filter :ColorFilter
    get() =  paint.colorFilter
    set(f) {paint.colorFilter =f}



  override fun key() = "PaintTransformation-${paint.colorFilter?.hashCode()}-${paint.alpha}"

  override fun transform(source: Bitmap?): Bitmap {

    if (source == null) {
      error("Unable to transform null source bitmap")
    }

    val dst = Bitmap.createBitmap(
            source.width,
            source.height,
            Bitmap.Config.ARGB_8888
    )

    val c = Canvas(dst)
    c.drawBitmap(source, 0f, 0f, paint)

    source.recycle()

    return dst

  }

  companion object {


    @JvmStatic
    fun withAlpha(alphaValue: Int): PaintTransformation {
      // Clamped to 0..255: withAlpha(300) stores 255, and withAlpha(-5) stores 0.
      return PaintTransformation(Paint().apply { alpha = max(0, min(alphaValue, 255)) })
    }

    @JvmStatic
    fun withAlpha(proportion: Float) = withAlpha((proportion * 255).toInt())

    @JvmStatic
    fun withFilter(filter: ColorFilter): PaintTransformation {
      return PaintTransformation(Paint().apply { colorFilter = filter })
    }

    @JvmStatic
    fun withFilter(color: Int, mode: PorterDuff.Mode)
            = withFilter(PorterDuffColorFilter(color, mode))


  }
}
