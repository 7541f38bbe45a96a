/*
 * Holds the values one gallery header cell shows and shares, identified in the stream by the
 * article guid; newInstance builds it from an Article and an image count.
 */
package com.obdaro.android.mln.features.gallery.presenter.model

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamData

data class GalleryHeaderCellData(
  val guid: String,
  val galleryTitle: String?,
  val share: Shareable.Share?,
  val publisher: String?,
  val epochPub: Long?,
  val itemCount: Int,
  var showNext: Boolean
) : StreamData, Shareable {

  override fun getId() = guid
  override fun getShareData() = share

  companion object {
    /**
     * A missing publication time becomes 0, so epochPub is never null when built here.
     */
    fun newInstance(article: Article, imageCount: Int, showNext: Boolean) =
      GalleryHeaderCellData(
        article.guid,
        article.title,
        Articles.getShareData(article),
        article.author,
        article.pubEpoch ?: 0L,
        imageCount,
        showNext
      )
  }
}
