/*
 * Drives a notification tease row by handing the whole ArticleStreamData and the weather flag to
 * the view on attach, and by sending taps back as navigation with the share link as fallback URL.
 * The view is held through a WeakRef-delegated property and cleared on detach, so navigate does
 * nothing while detached.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.mlndata.content.impl.ClickAction
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class NotificationTeasePresenter(
    private val data: ArticleStreamData,
    private val isWeatherEnabled: Boolean
) :
    ListPresenter<NotificationTeasePresenter.View> {

    private var viewRef : View? by WeakRef(null)

    fun navigate() {
        viewRef?.also { view ->
            view.navigate(data.contentData.clickAction, data.contentData.shareData?.link)
        }
    }

    override fun attachView(view: View) {
        viewRef = view
        // The weather flag comes from the factory, so every presenter one factory creates gets the
        // same value.
        view.setData(data, isWeatherEnabled)
    }

    override fun detach() {
        viewRef?.also { view -> view.detach() }
        viewRef = null
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }


    class Factory(
        private val isWeatherEnabled: Boolean
    ) : StreamAdapter.PresenterFactory<ArticleStreamData, View, NotificationTeasePresenter> {

        override fun createPresenter(data: ArticleStreamData): NotificationTeasePresenter {
            return NotificationTeasePresenter(data, isWeatherEnabled)
        }

        override fun canCreate(data: ArticleStreamData): Boolean {
            // Accepts every item, with no check of the condensed flag or media type.
            return true
        }

    }

    interface View {
        fun setData(data: ArticleStreamData, isWeatherEnabled : Boolean)

        fun navigate(clickAction: ClickAction, fallbackUrl: String?)

        fun detach()
    }
}
