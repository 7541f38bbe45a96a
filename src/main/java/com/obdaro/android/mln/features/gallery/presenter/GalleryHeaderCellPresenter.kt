/*
 * Presents a gallery header cell by copying the title, publication time and item count into the
 * view when it attaches. The factory accepts every header data item, and prepare and cancelPrepare
 * do nothing.
 */
package com.obdaro.android.mln.features.gallery.presenter

import com.obdaro.android.mln.features.gallery.presenter.model.GalleryHeaderCellData
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.lang.ref.WeakReference

class GalleryHeaderCellPresenter(
  private val cellData: GalleryHeaderCellData
) : ListPresenter<GalleryHeaderCellPresenter.View>,
  Preparable {
  private var viewRef = WeakReference<View?>(null)

  override fun attachView(view: View) {
    viewRef = WeakReference(view)
    view.apply {
      setTitle(cellData.galleryTitle)
      // The view contract allows a null time, though newInstance puts 0 in place of a missing
      // publication time.
      setDate(cellData.epochPub)
      setItemCount(cellData.itemCount)
    }
  }

  /**
   * Unlike the image cell presenter, this one does not tell the view to detach; it only drops the
   * reference.
   */
  override fun detach() {
    viewRef = WeakReference(null)
  }

  override fun prepare(listener: Preparable.PrepListener) {}
  override fun cancelPrepare() {}

  override fun getViewType() = View::class.java

  interface View {
    fun setTitle(title: String?)
    fun setDate(pubTime: Long?)
    fun setItemCount(count: Int?)
  }

  class Factory : StreamAdapter.PresenterFactory<GalleryHeaderCellData, View, GalleryHeaderCellPresenter> {

    override fun createPresenter(
      data: GalleryHeaderCellData
    ) = GalleryHeaderCellPresenter(data)

    override fun canCreate(data: GalleryHeaderCellData) = true
  }
}
