package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.Matrix
import com.squareup.picasso.Transformation

class BlurTransformation(
        private val radius: Float,
        private val scale: Float) : Transformation {

  /**
   * Scales the source down by the scale factor, keeping at least one pixel per side; radius only
   * feeds the cache key.
   */
  override fun transform(source: Bitmap): Bitmap {
    val width = source.width
    val height = source.height

    val mat = Matrix()
    mat.setScale(maxOf(scale, 1f / width), maxOf(scale, 1f / height))

    val bt = Bitmap.createBitmap(
            source,
            0, 0,
            width, height,
            mat, false)

    // createBitmap can hand back the source itself, so recycling it then would kill the result.
    if (bt != source) {
      source.recycle()
    }
    return bt
  }

  /**
   * The random suffix makes every key unique, so Picasso never reuses a cached result of this
   * transform.
   */
  override fun key() = "BlurTransformation-$radius-$scale-${Math.random()}"


  /**
   * Returns a bitmap in the requested config, recycling the input when a copy was made.
   */
  private fun configBitmap(b : Bitmap, config: Bitmap.Config) : Bitmap{
    return if (b.config != config) {
      b.copy(config, true).also {
        b.recycle()
      }
    } else {
      b
    }
  }


}
