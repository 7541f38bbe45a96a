/*
 * Loads one Taboola widget as an RxJava Observable. On subscription it builds and configures a
 * TaboolaWidget, attaches a listener and starts fetchContent. On load the listener emits the
 * widget and completes; on failure it destroys the widget and completes empty. A ConsumableHolder
 * shared by both callbacks makes sure the widget is emitted or destroyed at most once.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import android.content.Context
import android.view.ViewGroup
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.ads.mediation.taboola.TaboolaAdNetwork.Companion.TABOOLA_CCPA_KEY
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.taboola.android.TaboolaWidget
import com.taboola.android.listeners.MediationEventListener
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import timber.log.Timber
import java.util.HashMap
import java.util.concurrent.TimeUnit

internal class TaboolaAdOnSubscribe(
        context: Context,
        private val publisher: String,
        private val mode: String,
        private val placement: String,
        private val pageType: String,
        private val targetType: String,
        private val pageUrl: String,
        private val pageId: String) : Observable.OnSubscribe<TaboolaWidget> {

    private val contextRef: Context? by WeakRef(context)

    override fun call(subscriber: Subscriber<in TaboolaWidget>) {
        // SafeSubscriber stops further events after a terminal one and unsubscribes on completion,
        // which unsafeCreate does not add by itself.
        val sub = SafeSubscriber(subscriber)
        val context = contextRef
        // If the caller's context was collected, the stream completes without a widget.
        if (context == null) {
            sub.onCompleted()
            return
        }
        val adView = TaboolaWidget(context)
        adView.setPublisher(publisher)
        adView.setMode(mode)
        adView.setPlacement(placement)
        adView.setPageType(pageType)
        adView.setTargetType(targetType)
        adView.setPageUrl(pageUrl)
        adView.setPageId(pageId)
        adView.setAutoResizeHeight(false)
        adView.setInterceptScroll(false)
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = adView.dp(CELL_SIDE_MARGIN)
        layoutParams.rightMargin = adView.dp(CELL_SIDE_MARGIN)
        adView.layoutParams = layoutParams
        val canTrack = if (context != null) {
            AdUtils.canTrack(context)
        } else {
            true
        }
        // The tracking permission goes to Taboola as the string "true" or "false" under the CCPA
        // key.
        adView.setExtraProperties(HashMap(mutableMapOf(Pair(TABOOLA_CCPA_KEY, canTrack.toString()))))
        val holder = ConsumableHolder(adView)
        adView.setMediationEventListener(object : MediationEventListener {
            override fun onAdLoaded() {
                // consume() clears the holder, so a second onAdLoaded, or one that comes after a
                // failure destroyed the widget, gets null and only logs an error.
                val taboolaWidget: TaboolaWidget? = holder.consume()
                if(taboolaWidget == null) {
                    Timber.e("onAdLoaded but adview was already consumed (isUnsubscribed=%B)", sub.isUnsubscribed)
                }
                else {
                    sub.onNext(taboolaWidget)
                    sub.onCompleted()
                }
            }

            override fun onAdFailedToLoad(reason: String?) {
                // Destroys the widget only if it has not been handed out yet, then completes with
                // no item, so a failure shows up as an empty result.
                holder.destroy()
                Timber.d("Taboola request didn't fill with reason %s", reason)
                sub.onCompleted()
            }

            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdLeftApplication() {}
            override fun onAdOpened() {}
        })
        Timber.v("Requesting taboola ad for $pageUrl ($pageId)")
        // The listener is attached first, so a callback fired during the fetch is not lost.
        adView.fetchContent()
    }

    // Hands the widget out at most once
    private class ConsumableHolder(adView: TaboolaWidget?) {
        private var adView: TaboolaWidget? = adView
        fun consume(): TaboolaWidget? {
            val temp: TaboolaWidget? = adView
            adView = null
            return temp
        }

        fun destroy() {
            consume()?.destroy()
        }
    }

    companion object {
        private const val CELL_SIDE_MARGIN = 15

        fun fromConfig(context: Context, config: AdNetworkConfig.Taboola, pageUrl: String, pageId: String): Observable<TaboolaWidget> {
            // Widget creation and fetch run on the main thread, and so does unsubscription. If
            // nothing terminates the stream within five seconds, it errors with a
            // TimeoutException.
            return Observable.unsafeCreate(
                    TaboolaAdOnSubscribe(context, config.publisher, config.mode,
                            config.placement, config.pageType, config.targetType, pageUrl, pageId))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .timeout(5, TimeUnit.SECONDS)
        }
    }

}
