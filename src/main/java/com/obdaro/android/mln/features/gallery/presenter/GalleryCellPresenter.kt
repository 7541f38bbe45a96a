/*
 * Presents one gallery image cell. The factory makes a presenter for each GalleryImageData,
 * attachView pushes that data to the view, and launchNavigation asks the attached view to navigate
 * to the image. The view is held weakly and cleared on detach, so calls made after detach do
 * nothing.
 */
package com.obdaro.android.mln.features.gallery.presenter

import com.obdaro.android.mln.features.gallery.presenter.model.GalleryImageData
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.lang.ref.WeakReference

class GalleryCellPresenter(private val imageData: GalleryImageData) :
  ListPresenter<GalleryCellPresenter.View>,
  Preparable {

  private var viewRef = WeakReference<View>(null)

  val description get() = imageData.description

  override fun attachView(view: View) {
    viewRef = WeakReference(view)
    view.setData(imageData)
  }

  /**
   * The view is told to detach before the reference is dropped, so a second detach call finds no
   * view.
   */
  override fun detach() {
    viewRef.get()?.detach()
    viewRef = WeakReference(null)
  }

  fun launchNavigation() {
    viewRef.get()?.navigateTo(imageData)
  }

  override fun prepare(listener: Preparable.PrepListener) {}

  override fun cancelPrepare() {}

  override fun getViewType() = View::class.java

  interface View {
    fun setData(data: GalleryImageData)
    fun navigateTo(data: GalleryImageData)
    fun detach()
  }

  class Factory : StreamAdapter.PresenterFactory<GalleryImageData, View, GalleryCellPresenter> {
    override fun canCreate(data: GalleryImageData) = true

    override fun createPresenter(data: GalleryImageData) = GalleryCellPresenter(data)
  }
}
