/*
 * Shows one article in a paged stream by combining a web view of the article's HTML, a native
 * controller, a push-subscription topper and four ad slots. The holder is reused across articles.
 * bind and configureTopper prepare it, and onPageState with the Active state loads the content and
 * marks the article read. markArticleAsRead calls onReadySignal unless the article is paywalled,
 * and that call starts the ad requests, whose results flow through setAd into showAds.
 * setVisibility pauses or resumes the controller, the view group and every ad response, and unbind
 * tears down the per-article state.
 */
package com.obdaro.android.mln.features.article.views.viewholders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.article.views.adapters.ArticleAdapter
import com.obdaro.android.mln.features.article.views.controllers.NativeController
import com.obdaro.android.mln.features.article.views.viewgroup.ArticleViewGroup
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.GenericRecordableEvent
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.android.mln.web.signals.AppEventSignal
import com.obdaro.android.mln.web.signals.NavigationSignal
import com.obdaro.android.mln.web.signals.OpenSignal
import com.obdaro.android.mln.web.signals.SignalReceiver
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.data.PushInfo
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.dp
import kotlin.math.roundToInt
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.addTo
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * One instance serves many articles in turn, so all per-article state must be reset in unbind
 * before the next bind.
 */
class HybridArticleViewHolder(private val articleViewGroup: ArticleViewGroup, val controller: NativeController) :
        RecyclerView.ViewHolder(articleViewGroup),
        ArticleAdapter.HybridArticleAdapterViewHolder,
        PagingLayoutManager.PageController,
        SignalReceiver,
        Subscribable {

    /**
     * Read from the controller on every access rather than cached.
     */
    override val peekHeight: Int?
        get() = controller.getPeekHeight()

    /**
     * Starts true and is cleared only by doneLoading; unbind sets it back to true for the next
     * article.
     */
    override var shouldPreventScrollingDown: Boolean = true

    /**
     * Null between unbind and bind, and several methods below do nothing while it is null.
     */
    private var articleData: ArticleAdapter.StreamArticleData? = null
    /**
     * Last state applied by onPageState; null means none since construction or unbind, which
     * onPageState treats as the first load.
     */
    private var pageState: PagingLayoutManager.PageState? = null
    private var isVisible: Boolean = false
    /**
     * Set by doneLoading and reset by unbind, so loadContent loads the HTML at most once per bind.
     */
    private var loadedContent = false
    /**
     * Set to the current time by startLoading and back to -1 by doneLoading; itemLoaded logs
     * elapsed time against it.
     */
    private var loadStart: Long = -1
    private var pushSubscription: Subscription? = null

    /**
     * Holds the in-flight ad requests for the current article so they can be cancelled on
     * re-request or unbind.
     */
    private var adSubscription: CompositeSubscription? = null

    /**
     * A null slot means no result has arrived yet, while an ArticleAdBit with a null response
     * means the ad failed or was disallowed.
     */
    private var foldAd: ArticleAdBit? = null
    private var footerAd: ArticleAdBit? = null
    private var taboolaAd: ArticleAdBit? = null
    private var bottomAd: ArticleAdBit? = null

    /**
     * Scrolls the parent list back to this holder's own position; handed to the controller
     * together with card mode.
     */
    private val pageUpListener = View.OnClickListener {
        (itemView.parent as? RecyclerView)?.smoothScrollToPosition(adapterPosition)
    }

    init {
        // Registering here, before any binding, lets the paging layout manager deliver onPageState
        // to this holder.
        PagingLayoutManager.setPageController(itemView, this)

        // The chrome client is null when the context is not an ArticleStreamActivity.
        articleViewGroup.setupWebView(this, (context as? ArticleStreamActivity)?.chromeClient)
        setFontSize(getFontSizeIndex())

        // The view group reports card progress only to controllers that implement
        // CardProgressListener.
        if (controller is CardProgressListener) {
            articleViewGroup.cardProgressListener = controller
        }
    }

    override fun bind(data: ArticleAdapter.StreamArticleData) {
        articleData = data

        // Re-read on every bind because the stored font preference may change between bindings.
        setFontSize(getFontSizeIndex())
        controller.bind(data.article, data.subcategory)
        // Rebuilds the switch listener and push stream subscription for the newly bound article.
        configureTopper(data.article.pushInfo)
    }

    override fun setVisibility(isVisible: Boolean) {
        this.isVisible = isVisible
        // Hiding pauses the controller, the view group and each loaded ad response.
        if (!isVisible) {
            controller.setActive(false)
            articleViewGroup.pause()

            foldAd?.response?.onPause()
            footerAd?.response?.onPause()
            taboolaAd?.response?.onPause()
            bottomAd?.response?.onPause()
        } else {
            // Showing reapplies the font size, resumes the ads and only then activates the
            // controller and view group.
            setFontSize(getFontSizeIndex())

            foldAd?.response?.onResume()
            footerAd?.response?.onResume()
            taboolaAd?.response?.onResume()
            bottomAd?.response?.onResume()

            controller.setActive(true)
            articleViewGroup.resume()
        }
    }

    override fun unbind() {
        pageState = null
        controller.unbind()
        articleViewGroup.stopMedia()
        articleViewGroup.unload()
        shouldPreventScrollingDown = true

        loadedContent = false
        articleData = null

        // Unsubscribing before clearing the slots stops pending requests from calling setAd into
        // the cleared state.
        adSubscription?.unsubscribe()
        adSubscription = null

        foldAd?.response?.onDestroy()
        footerAd?.response?.onDestroy()
        taboolaAd?.response?.onDestroy()
        bottomAd?.response?.onDestroy()

        foldAd = null
        footerAd = null
        taboolaAd = null
        bottomAd = null
    }

    override fun onAppEventSignal(signal: AppEventSignal?) {
        // A null signal is ignored; otherwise the event is recorded with the session clock's
        // current instant.
        if (signal == null) {
            return
        }

        MLNSession.getExistingInstance(context).apply {
            recordEvent(
                    GenericRecordableEvent.create(
                            clock.instant(),
                            signal.eventCategory,
                            signal.eventAction,
                            signal.eventLabel
                    )
            )
        }
    }

    override fun onNavigationSignal(signal: NavigationSignal) {
        val intent = signal.getIntent(context)
        context.startActivity(intent)
    }

    override fun onOpenSignal(signal: OpenSignal?) {
        // Does nothing unless an article is bound and it has a subcategory.
        articleData?.let { articleData ->
            val article = articleData.article
            val subcategory = articleData.subcategory ?: return

            val intent = signal!!.getIntent(context, subcategory, article, ImmutableList.copyOf(listOf(article)))

            signal.handleIntent(context, intent.get())
        }
    }

    override fun onHeightChangeSignal(height: Float) {
        articleViewGroup.resizeWebView(height)
    }

    override fun onReadySignal() {
        // Also called directly from markArticleRead for articles that are not paywalled.
        itemLoaded("WebView loaded")

        // requestAd returns at once when all four slots are already filled, so repeated ready
        // signals do not re-request ads.
        articleData?.apply {
            requestAd(context, article, subcategory)
        }
    }

    override fun onPageState(state: PagingLayoutManager.PageState, animate: Boolean) {
        // Repeated identical states are ignored, so card mode and loading are applied only on a
        // change.
        if (state == pageState) {
            return
        } else {
            val firstLoad = pageState == null
            pageState = state

            // Card mode is on at the footer and while moving toward it.
            val card = state == PagingLayoutManager.PageState.Footer ||
                    state is PagingLayoutManager.PageState.Transitioning && state.toFooter

            // Fraction of the transition done, e.g. current 3 of total 12 gives 0.25; null when
            // not transitioning.
            val progress = if (state is PagingLayoutManager.PageState.Transitioning) {
                state.current / state.total.toFloat()
            } else {
                null
            }

            controller.setCardMode(card, pageUpListener)
            articleViewGroup.setCardMode(card, animate, progress, firstLoad)
            // Only the Active state loads content and marks the article read.
            if (state == PagingLayoutManager.PageState.Active) {
                controller.setActive(true)
                loadContent()
                markArticleAsRead()
            }
        }
    }

    /**
     * True only when device and app support push, the channel is not a main topic, and weather
     * channels additionally have weather alerts enabled.
     */
    private fun canPush(pushInfo: PushInfo?): Boolean {
        val pushModule = MobileLocalNews.getPushModule()
        return (pushModule.doesDeviceSupportPush()
                && pushModule.doesAppSupportPush()
                && pushInfo != null
                && !PushManager.isMainTopic(pushInfo.channelId)
                && (pushInfo.channelType != ChannelType.WEATHER
                || MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled))
    }

    private fun isTracking(pushInfo: PushInfo?): Boolean {
        // Only TOPIC and WEATHER channels can be tracked; a null pushInfo falls to false.
        return when (pushInfo?.channelType) {
            ChannelType.TOPIC -> isTrackingTopic(pushInfo.channelId)
            ChannelType.WEATHER -> isTrackingWeatherChannel(pushInfo.channelId)
            else -> false
        }
    }

    private fun showSubscriptionTopper(shouldShow: Boolean) {
        articleViewGroup.subscriptionTopper.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun configureTopper(pushInfo: PushInfo?) {
        // The topper shows only for pushable, tracked channels.
        val showTopper = (pushInfo != null
                && canPush(pushInfo)
                && isTracking(pushInfo))

        articleViewGroup.showTopper(showTopper)
        showSubscriptionTopper(showTopper)

        // The previous article's stream is cancelled even when the new article gets no topper.
        pushSubscription?.apply { unsubscribe() }

        if (showTopper) {
            val channelId = pushInfo!!.channelId
            val channelType = pushInfo.channelType
            val context = context

            // Starts empty, can become null if the channel lookup finds no name, and stays empty
            // in the logged fallback case.
            var topicName: String? = ""
            if (channelId != null
                    && channelType == ChannelType.WEATHER
                    && isTrackingWeatherChannel(channelId)) {
                topicName = getWeatherChannel(channelId)?.channel?.name
            } else if (channelType == ChannelType.TOPIC && isTrackingTopic(channelId)) {
                topicName = getTopicChannel(channelId)?.channel?.name
            } else {
                Timber.i("Got a damn topic i cant name (id,type):($channelId,${channelType.name})")
            }

            articleViewGroup.topicNameView.text = topicName

            // Removing the listener first keeps the programmatic isChecked in setSwitchStatus from
            // triggering a subscribe or unsubscribe.
            articleViewGroup.subscriptionSwitch.setOnCheckedChangeListener(null)
            setSwitchStatus(pushInfo)

            articleViewGroup.subscriptionSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (channelType == ChannelType.WEATHER) {
                    if (isChecked) {
                        subscribeToWeatherChannel(context, channelId)
                    } else {
                        unsubscribeFromWeatherChannel(context, channelId)
                    }
                } else if (channelType == ChannelType.TOPIC) {
                    if (isChecked) {
                        subscribeToTopic(context, channelId)
                    } else {
                        unsubscribeFromTopic(context, channelId)
                    }
                }
                // Re-reads the stored subscription state after each toggle.
                setSwitchStatus(pushInfo)
            }

            // While visible, each REQUESTING update from the push stream refreshes the switch from
            // the stored state.
            pushSubscription = getPushStreamObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { updateResult ->
                        if (isVisible && updateResult.state == PushManager.UpdateResult.State.REQUESTING) {
                            setSwitchStatus(pushInfo)
                        }
                    }
        }
    }

    private fun setSwitchStatus(pushInfo: PushInfo?) {
        // Without push info the topper is hidden rather than left showing a stale switch.
        if (pushInfo == null) {
            Timber.d("${articleData?.article?.title} unable to setSwitchStatus with no pushInfo. Hiding it")
            showSubscriptionTopper(false)
            return
        }
        val channelId = pushInfo.channelId
        val channelType = pushInfo.channelType
        var status = false
        // Untracked channels and other channel types leave the switch unchecked.
        if (channelType == ChannelType.TOPIC && isTrackingTopic(channelId)) {
            status = isSubscribedToTopic(context, channelId)
            articleViewGroup.subscriptionSwitch.isChecked = status
            return
        }
        if (channelType == ChannelType.WEATHER && isTrackingWeatherChannel(channelId)) {
            status = isSubscribedToWeatherChannel(context, channelId)
        }
        articleViewGroup.subscriptionSwitch.isChecked = status
    }

    /**
     * A null index reads the stored preference. Example: scale 3, baseNativeSize 48 and index 2
     * give nativeSize 16 and deltas 4, so the view font becomes 20 and the controller zoom 12.
     */
    fun setFontSize(sizeIndex: Int? = null) {
        val index = sizeIndex ?: Persistence.getArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(context))
        val scale = context.resources.displayMetrics.scaledDensity
        val deltas = index * 2

        val nativeSize = (controller.baseNativeSize / scale).roundToInt()

        controller.setFontZoom(scale * deltas)
        articleViewGroup.setFontSize(nativeSize + deltas)
    }

    private fun markArticleAsRead() {
        // Both a bound article and an ArticleStreamActivity host are required; otherwise the
        // reason is only logged.
        val currentArticle = articleData?.article
        val currentActivity = context as? ArticleStreamActivity

        if (currentArticle != null && currentActivity != null) {
            markArticleRead(currentArticle, currentActivity)
        } else {
            val message = when {
                currentArticle == null -> "Content has not yet been resolved"
                currentActivity == null -> "ViewHolder is not hosted by an ArticleStreamActivity"
                else -> null
            }

            message?.let {
                Timber.i("Skipping article metrics: %s (%s)", it, articleData?.article?.title)
            }
        }
    }

    private fun markArticleRead(currentArticle: Article, currentActivity: ArticleStreamActivity) {
        Timber.i("Marking article read: %s", currentArticle.title)

        val guid = currentArticle.guid

        // Behind the paywall the ads are not requested yet
        val isPaywalled = currentActivity.checkPaywall(guid) ?: false
        if (!isPaywalled) {
            onReadySignal()
        }

        Timber.i("Marking article read: $isPaywalled")
        // The article metric is fired only when the article has a subcategory.
        articleData?.subcategory?.let {
            currentActivity.fireArticleMetric(it.parent, it, currentArticle)
        }
    }

    /**
     * The previous response in the same slot is destroyed before replacement, and unknown
     * placements are ignored; every result, failed or not, then triggers showAds.
     */
    private fun setAd(ad: ArticleAdBit) {
        val msg = if (ad.response != null) {
            "(loaded)"
        } else {
            "(failed)"
        }
        when (ad.placementId) {
            PlacementId.FOLD -> {
                itemLoaded("Fold$msg")
                foldAd?.response?.onDestroy()
                foldAd = ad
            }
            PlacementId.FOOTER -> {
                itemLoaded("Footer$msg")
                footerAd?.response?.onDestroy()
                footerAd = ad
            }
            PlacementId.RELATED -> {
                itemLoaded("Related$msg")
                taboolaAd?.response?.onDestroy()
                taboolaAd = ad
            }
            PlacementId.BOTTOM -> {
                itemLoaded("Bottom$msg")
                bottomAd?.response?.onDestroy()
                bottomAd = ad
            }
            else -> Unit
        }

        showAds()
    }

    /**
     * Slots are shown strictly in the order fold, footer, related, bottom, stopping at the first
     * slot with no result yet. A failed result is non-null, so it still lets later slots show, and
     * each call reapplies all earlier slots.
     */
    private fun showAds() {
        val fold = foldAd
        if (fold == null) {
            return
        }

        // A response of another type is cast to null here.
        articleViewGroup.setFoldAd(fold.response as? AdResponse.Mixed)


        val footer = footerAd
        if (footer == null) {
            return
        }

        articleViewGroup.setFooterAd(footer.response as? AdResponse.Mixed)

        val taboola = taboolaAd
        if (taboola == null) {
            return
        }

        // Throws if reached while no article is bound.
        val data = articleData ?: error("Trying to set related data but dont have any article data.")
        // The next-article control is hidden for the last article.
        articleViewGroup.showNext(!data.isLastArticle)
        articleViewGroup.setRelated(taboola.response as? AdResponse.Related, data.relatedData, data.subcategory)

        val bottom = bottomAd
        if (bottom == null) {
            return
        }

        articleViewGroup.setBottomAd(bottom.response as? AdResponse.Mixed)
    }

    private fun requestAd(context: Context, article: Article, subcategory: Subcategory?) {
        // Skips requesting only once every slot holds a result; any empty slot re-requests all
        // placements.
        if (foldAd != null && footerAd != null && taboolaAd != null && bottomAd != null) {
            return
        }
        val badgeSize = context.dp(32)

        // Ad width is the screen width minus a 32dp badge, e.g. 1080 px minus 96 px at density 3
        // gives 984; the height passed is 0.
        val size = context.resources.displayMetrics.widthPixels - badgeSize
        // Ads are targeted by subcategory, so without one no ad is requested.
        val targeting = AdTargeting.fromSubcategory(subcategory ?: return, MobileLocalNews.getDetectedLocation()).copy(
                contentUrl = article.link,
                contentId = article.guid
        ).copy(size = AdTargeting.Size(size, 0))

        // Cancels requests from an earlier call before the new set starts.
        adSubscription?.clear()
        val subscriptions = CompositeSubscription()

        val manager = MobileLocalNews.getAdModule().manager

        // A disallowed placement is filled at once with a null response so showAds can move past
        // it.
        if (!article.allowFoldAd) {
            setAd(ArticleAdBit(null, PlacementId.FOLD))
        } else {
            // Errors become a null-response bit, so a failed request cannot stall the ordered
            // display in showAds.
            manager.createFoldMediator(ContextId.ARTICLE, targeting).request(context)
                    .toSingle()
                    .map({ ArticleAdBit(it, PlacementId.FOLD) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { setAd(it) },
                            { setAd(ArticleAdBit(null, PlacementId.FOLD)) }
                    ).addTo(subscriptions)
        }
        if (!article.allowFooterAd) {
            setAd(ArticleAdBit(null, PlacementId.FOOTER))
        } else {
            manager.createFooterMediator(ContextId.ARTICLE, targeting).request(context)
                    .toSingle()
                    .map({ ArticleAdBit(it, PlacementId.FOOTER) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ setAd(it) }, { setAd(ArticleAdBit(null, PlacementId.FOOTER)) }).addTo(subscriptions)
        }

        // Related and bottom placements are always requested, with no per-article flag.
        manager.createRelatedMediator(ContextId.ARTICLE, targeting).request(context)
                .toSingle()
                .map { ArticleAdBit(it, PlacementId.RELATED) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { setAd(it) },
                        { setAd(ArticleAdBit(null, PlacementId.RELATED)) }
                ).addTo(subscriptions)


        manager.createBottomMediator(ContextId.ARTICLE, targeting).request(context)
                .toSingle()
                .map { ArticleAdBit(it, PlacementId.BOTTOM) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { setAd(it) },
                        { setAd(ArticleAdBit(null, PlacementId.BOTTOM)) }
                ).addTo(subscriptions)

        adSubscription = subscriptions
    }

    private fun getFontSizeIndex() = Persistence.getArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(context))

    private fun loadContent() {
        // The first Active state per bind starts the HTML load; later ones only reactivate the
        // view group.
        if (!loadedContent) {
            articleData?.apply {
                startLoading()
                articleViewGroup.startLoading()
                articleViewGroup.loadWebContent(
                        MobileLocalNews.getArticleTemplate(),
                        article.htmlContent,
                        subcategory
                )
            }
        } else {
            articleViewGroup.setActive()
        }
    }

    /**
     * Implemented by controllers that want the card progress reported by the view group.
     */
    interface CardProgressListener {
        fun onCardProgress(percentCard: Float)
    }

    private fun startLoading() {
        Timber.d("Article started loading.")
        loadStart = System.currentTimeMillis()
    }

    /**
     * Marks the content loaded so it is not reloaded, allows scrolling down and resets the load
     * timer.
     */
    fun doneLoading() {
        Timber.d("Article finished loading after ${System.currentTimeMillis() - loadStart}.")
        loadedContent = true
        shouldPreventScrollingDown = false
        loadStart = -1
    }

    /**
     * Logs how long after startLoading the named item arrived.
     */
    private fun itemLoaded(item: String) {
        Timber.d("$item after ${System.currentTimeMillis() - loadStart}.")
    }

    /**
     * Pairs an ad result with its slot; a null response means failed or disallowed.
     */
    data class ArticleAdBit(val response: AdResponse.WebAd?, val placementId: PlacementId)
}
