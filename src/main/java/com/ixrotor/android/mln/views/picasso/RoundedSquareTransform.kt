/*
 * A Picasso transformation that paints the source through a shader into a rounded rectangle on a
 * fresh bitmap.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation
import kotlin.math.min

/**
 * Draws the bitmap into a rounded square (corner radius [radiusFraction] of the shorter side) on a
 * new ARGB_8888 bitmap with transparent corners; the source is recycled.
 */
class RoundedSquareTransform(private val radiusFraction: Float = 0.15f) : Transformation {

    /**
     * The fraction is part of the key, so results with different radii are cached apart.
     */
    override fun key() = "RoundedSquareTransform-$radiusFraction"

    override fun transform(source: Bitmap): Bitmap {
        val dst = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // For a 200 x 100 bitmap at 0.15 the radius is 15 px.
        val radius = min(source.width, source.height) * radiusFraction
        Canvas(dst).drawRoundRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            radius, radius, paint
        )
        // Picasso expects the source to be recycled when a new bitmap is returned.
        if (dst != source) {
            source.recycle()
        }
        return dst
    }
}
