/*
 * Keeps the most recent Picasso bitmap for one uri, resized to width by height and center-cropped,
 * and reports changes to a listener. getImage starts a load with this object as target only when
 * the uri changes. The bitmap arrives later through onBitmapLoaded, so the first call for a uri
 * returns null. A failure clears the cache and notifies only if a bitmap was dropped.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import timber.log.Timber

class PicassoCachingTarget(
        listener: Listener,
        val width: Int,
        val height: Int
) : Target {

  private val listener: Listener? by WeakRef(listener)


  var uri: String? = null
  var bitmap: Bitmap? = null

  fun cancel() {
    Timber.e("canceling image request")
    Picasso.get().cancelRequest(this)
    bitmap = null
    uri = null
  }

  fun getImage(uri: String?): Bitmap? {
    // A repeated uri, null included, returns the cached bitmap without a new request.
    if (this.uri != uri) {
      this.uri = uri
      bitmap = null
      Timber.e("Attempting to get image for uri $uri")
      uri?.let {
        Picasso.get()
                .load(uri)
                .resize(width, height)
                .centerCrop()
                .noPlaceholder()
                .into(this)
      }
    }
    return bitmap
  }

  override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
    this.bitmap = bitmap
    listener?.onImageUpdate(uri, bitmap)
  }

  override fun onBitmapFailed(error: Exception, errorDrawable: Drawable?) {
    Timber.e(error, "failed to load bitmap into caching target")

    val dirty = bitmap != null
    bitmap = null

    if (dirty) {
      listener?.onImageUpdate(uri, null)
    }
  }

  override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    // we dont want placeholders
    // but we dont really have much control
    // over this
  }

  interface Listener {
    fun onImageUpdate(uri: String?, bitmap: Bitmap?)
  }
}
