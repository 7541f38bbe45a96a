/*
 * Binds one push topic row to its switch. It reads whether the device is subscribed to the topic's
 * channel and pushes that state to the attached view, and it turns switch changes into subscribe
 * or unsubscribe calls. NEWS items use the topic calls; every other type uses the weather channel
 * calls. The view is held weakly, set in attachView and cleared in detach. After each change the
 * presenter re-reads the state and keeps one stream subscription that re-reads again whenever an
 * update reports REQUESTING.
 */
package com.obdaro.android.mln.features.subscription

import android.content.Context
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SubscriptionPresenter(val data: PushTopicData) : ListPresenter<SubscriptionPresenter.View>, Subscribable {

    interface View {
        fun setupStyle()
        fun setData(data: PushTopicData)
        fun setSwitchState(enabled: Boolean)
    }

    /**
     * Held weakly so the presenter does not keep a recycled row alive; while it is null, every
     * view update is skipped.
     */
    private var viewRef: View? by WeakRef(null)
    private var subscribed = false
    /**
     * At most one stream subscription is live; each switch change replaces it.
     */
    private var subscription: Subscription? = null

    /**
     * Despite the name it returns nothing: it stores the result in subscribed and pushes it to the
     * view, if one is attached.
     */
    fun getSubscriptionState(context: Context) {
        subscribed = when {
            // Only NEWS takes the topic path; any other type, including new ones, falls to the
            // weather branch.
            data.type === PushType.NEWS -> isSubscribedToTopic(context, data.channelId)
            else -> isSubscribedToWeatherChannel(context, data.channelId)
        }
        viewRef?.setSwitchState(subscribed)
    }

    fun setDesiredSubscriptionState(context: Context, subscribe: Boolean) {
        when {
            data.type === PushType.NEWS ->
                if (subscribe) {
                    subscribeToTopic(context, data.channelId)
                } else {
                    unsubscribeFromTopic(context, data.channelId)
                }
            else ->
                if (subscribe) {
                    subscribeToWeatherChannel(context, data.channelId)
                } else {
                    unsubscribeFromWeatherChannel(context, data.channelId)
                }
        }

        // Re-reads right away so the switch shows the real state, not just the requested one.
        getSubscriptionState(context = context)

        // Cancels the earlier observer first, so repeated toggles do not pile up listeners.
        subscription?.unsubscribe()
        // Results arrive on the main thread because the re-read touches the view; states other
        // than REQUESTING are ignored.
        subscription = getPushStreamObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.state == PushManager.UpdateResult.State.REQUESTING)
                        getSubscriptionState(context = context)
                }
    }


    override fun getViewType(): Class<View> = View::class.java

    /**
     * viewRef must be set before setData, because the view's setData calls back into
     * getSubscriptionState, which needs the reference to set the switch.
     */
    override fun attachView(view: View) {
        viewRef = view
        view.setupStyle()
        view.setData(data)
    }

    override fun detach() {
        viewRef = null
    }

    class Factory : StreamAdapter.PresenterFactory<PushTopicData, View, SubscriptionPresenter> {
        /**
         * Accepts every PushTopicData, so any topic item gets this presenter.
         */
        override fun canCreate(data: PushTopicData) = true
        override fun createPresenter(data: PushTopicData) = SubscriptionPresenter(data)
    }
}
