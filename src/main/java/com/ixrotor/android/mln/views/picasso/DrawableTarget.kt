/*
 * Adapts Picasso's three Target events into one nullable-drawable callback, so a caller can simply
 * assign whatever arrives.
 */
package com.ixrotor.android.mln.views.picasso

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * A Picasso [Target] handing every outcome to one callback as a drawable: the loaded bitmap, the
 * error drawable on failure, the placeholder while loading. Picasso holds targets weakly, so the
 * caller must keep a reference to it.
 */
class DrawableTarget(
    private val resources: Resources,
    private val onDrawable: (Drawable?) -> Unit
) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        // Wrapped with the given resources so the drawable gets their display density.
        onDrawable(BitmapDrawable(resources, bitmap))
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        // No error drawable means the callback receives null.
        onDrawable(errorDrawable)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // Called before loading starts; a request with no placeholder passes null.
        onDrawable(placeHolderDrawable)
    }
}
