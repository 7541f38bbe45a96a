/*
 * Presents one push-topic row and handles following it. The presenter keeps the row data plus
 * enabled, main-topic and first-in-list flags, and forwards each change to the view if one is
 * attached. attachView replays all of them, so changes made while detached still reach the next
 * view. subscribe and unsubscribe pick the Subscribable call by PushType and report the outcome to
 * the view as following state.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.content.Context

import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

import timber.log.Timber

class PushTopicPresenter(private val data: PushTopicData) : ListPresenter<PushTopicPresenter.View>, Subscribable {

    /**
     * Held through the WeakRef delegate and always used with ?., so calls made while no view is
     * attached only update the fields below.
     */
    private var viewRef: View? by WeakRef()
    private var isEnabled = true
    /**
     * Null means the flag has not been set yet; it is passed on as null in setData.
     */
    private var isMainTopic: Boolean? = null
    private var isFirstInList: Boolean? = null

    fun isFollowing(context: Context): Boolean {
        return isFollowing(context, data.channelId, data.type)
    }

    private fun isFollowing(context: Context, channelId: String, type: PushType): Boolean {
        return when (type) {
            PushType.WEATHER -> isSubscribedToWeatherChannel(context, channelId)
            PushType.NEWS -> isSubscribedToTopic(context, channelId)
            // OTHER channels cannot be followed, so this is logged and the row reads as not
            // following.
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
                false
            }
        }
    }

    interface View  {

        fun detach()

        fun setData(data: PushTopicData, shouldEnableView:Boolean, isMainTopic: Boolean?, isFirstInList: Boolean?)

        fun setEnabled(shouldEnableView: Boolean)

        fun setFollowing(shouldFollow: Boolean)

        fun setIsMainTopic(isMainTopic: Boolean)

        fun setIsFirst(isFirst: Boolean)
    }

    class Factory : StreamAdapter.PresenterFactory<PushTopicData, View, PushTopicPresenter> {
        override fun createPresenter(data: PushTopicData): PushTopicPresenter {
            return PushTopicPresenter(data)
        }

        /**
         * Every PushTopicData is accepted, so this factory can build a presenter for any row of
         * this type.
         */
        override fun canCreate(data: PushTopicData): Boolean {
            return true
        }
    }


    fun setIsMainTopic(isMainTopic: Boolean) {
        this.isMainTopic = isMainTopic
        viewRef?.setIsMainTopic(isMainTopic)
    }

    fun setIsFirst(isFirst: Boolean) {
        this.isFirstInList = isFirst
        viewRef?.setIsFirst(isFirst)
    }

    fun setEnabled(shouldEnableView: Boolean) {
        // The view call is skipped when the value is unchanged; because isEnabled starts true,
        // setEnabled(true) on a new presenter does nothing.
        if (shouldEnableView == isEnabled) {
            return
        }
        viewRef?.setEnabled(shouldEnableView)
        isEnabled = shouldEnableView
    }

    override fun getViewType(): Class<View> {
        return PushTopicPresenter.View::class.java
    }

    fun subscribe(context: Context) {
        val isSubscribed = when (data.type) {
            PushType.WEATHER -> {
                Timber.e("subscribing to weather channel:${data.channelId}")
                subscribeToWeatherChannel(context, data.channelId)
            }
            PushType.NEWS -> subscribeToTopic(context, data.channelId)
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
                false
            }
        }
        // The view always gets the call's result, so a failed subscribe shows the row as not
        // following.
        viewRef?.setFollowing(isSubscribed)
    }

    fun unsubscribe(context: Context) {
        val isSuccess = when (data.type) {
            PushType.WEATHER -> unsubscribeFromWeatherChannel(context, data.channelId)
            PushType.NEWS -> unsubscribeFromTopic(context, data.channelId)
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
                false
            }
        }
        // When unsubscribing fails, the view is left as it was instead of being set from the
        // result.
        if (isSuccess) {
            viewRef?.setFollowing(false)
        }
    }

    override fun attachView(view: View) {
        viewRef = view
        // Replays the cached flags so that a reused view matches this presenter's state.
        view.setData(data, isEnabled, isMainTopic, isFirstInList)
    }

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }

}
