/*
 * Drives a repeating banner ad cycle for an activity: configureAdRequest inflates the banner view
 * and builds a mediator, scheduleAdRequest starts a timer that calls requestAd, and onAdFill or
 * onAdError handle the result and may schedule the next timer. The methods share the flags
 * isPaused and isEnabled, the current mediator, the shown bannerAd and the single adRequestSub.
 * scheduleAdRequest checks all of these before it starts a timer, so at most one request is
 * pending. Lifecycle callbacks and the banner's showing-changed callbacks start or cancel that
 * timer, and onDestroy drops the mediator so a late timer resolves to a skipped request.
 */
package com.obdaro.android.mln.application

import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.tester.AdvancedSettingsFragment
import com.ixrotor.android.mln.views.BannerAdView
import com.ixrotor.android.mln.views.FloatingBannerAdView

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import rx.Completable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * Activity with the logic for requesting banner ads and showing them in the activity.
 *
 *  - onAdFill is called with the result of a request.  A fill is shown and the next request is
 *      scheduled after the ad rotation delay seconds, a No Fill schedules a new request.  A
 *      negative delay disables requests.
 *  - onAdError is called if the request failed, ad requests then pause until the next
 *      configuration or resume.
 */
abstract class AdEnabledActivity : CrossSubscribableActivity()
    , FloatingBannerAdView.OnShowingChangedListener
    , BannerAdView.OnShowingChangedListener
{
    // Root layout supplied by subclasses; only the floating banner inflation reads it, adding the
    // floating layout into it.
    abstract fun findAdContainerView(): CoordinatorLayout

    // Assigned when the ad stub is inflated on the first configuration; reading it before then
    // throws.
    private lateinit var adViewContainer: ConstraintLayout
    // Ad currently shown; its rotation delay sets when the next request fires, and it receives the
    // activity's resume, pause and destroy calls.
    private var bannerAd: AdResponse.Banner? = null
    // Pending timer plus request; while non-null and still subscribed it blocks scheduling another
    // request.
    private var adRequestSub: Subscription? = null
    // Null before the first configuration and after onDestroy; a null mediator turns a pending
    // request into SkipRequest.
    private var mediator: AdMediator<AdResponse.Banner>? = null
    // Starts true so nothing is scheduled before the first onResume.
    private var isPaused = true
    private var isEnabled = true

    private var adView: BannerAdView? = null

    // Forwarded to the banner only when the value actually changes; a newly inflated banner
    // receives the current value directly.
    protected var isDarkMode: Boolean by Delegates.observable(false) { _, old, darkMode ->
        if (old != darkMode) {
            adView?.setDarkMode(darkMode)
        }
    }

    override fun onResume() {
        super.onResume()
        adView?.setDebug(MLNSession.getExistingInstance(this).inDebugMode())
        bannerAd?.onResume()
        // Cleared before scheduling because scheduleAdRequest returns early while paused.
        isPaused = false
        scheduleAdRequest()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        bannerAd?.onPause()
        cancelAdRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the ad and nulling the mediator means a timer still running ends as
        // SkipRequest instead of loading a new ad.
        bannerAd?.onDestroy()
        bannerAd = null
        adView = null
        mediator = null
    }

    fun setAdsEnabled(enabled: Boolean) {
        // Stored first because scheduleAdRequest returns at once while disabled.
        isEnabled = enabled
        if (enabled) {
            // When re-enabling, the banner is shown again so that ad requests can be scheduled.
            adView?.setHidden(false)
            scheduleAdRequest()
        } else {
            adView?.setHidden(true)
            cancelAdRequest()
        }
    }

    fun refreshDodging() {
        adView?.recheckDodge()
    }

    override fun onShowingChanged(adView: FloatingBannerAdView, isShowing: Boolean) {
        if (isShowing) {
            scheduleAdRequest()
        } else {
            cancelAdRequest()
        }
    }

    // Ties requests to the banner's visibility: showing resumes the cycle and hiding stops the
    // pending timer.
    override fun onShowingChanged(adView: BannerAdView, isShowing: Boolean) {
        if (isShowing) {
            scheduleAdRequest()
        } else {
            cancelAdRequest()
        }
    }

    protected fun configureAdRequest(contextId: ContextId, targeting: AdTargeting) {
        if (null == adView) {
            Timber.v("Received first ad configuration - $this")
            adView = inflateBannerAdView()
        } else {
            Timber.v("AdConfiguration has changed - $this")
        }

        // Captured before the mediator is replaced; a pending request picks up the new mediator
        // because requestAd runs only when the timer ends.
        val firstAdConfig = null == mediator
        mediator = MobileLocalNews.getAdModule().manager.createBannerMediator(contextId, targeting)

        // setAdsEnabled already schedules or cancels, so this only reacts to a change in the
        // targeting's enable flag.
        if (isEnabled != targeting.enableAds) {
            Timber.v("Changing banner ad enabled for targeting %s", targeting.toLoggable())
            setAdsEnabled(targeting.enableAds)
        }

        // Only the first configuration starts the cycle here; later ones rely on the running timer
        // or on setAdsEnabled.
        if (firstAdConfig) {
            scheduleAdRequest()
        }
    }

    private fun inflateBannerAdView(): BannerAdView {
        val stub = findViewById<ViewStub>(R.id.adStub)!!
        // Kept for the banner view, which receives it through setViewContainer.
        adViewContainer = stub.inflate() as ConstraintLayout
        return findViewById<BannerAdView>(R.id.adView)!!.apply {
            setDebug(MLNSession.getExistingInstance(this@AdEnabledActivity).inDebugMode())
            setListener(this@AdEnabledActivity)
            setDarkMode(this@AdEnabledActivity.isDarkMode)
            setViewContainer(adViewContainer)
            setBannerTitle(this@AdEnabledActivity.findViewById<TextView>(R.id.banner_ad_layout_title))
        }
    }

    private fun inflateFloatingBannerAdView(): FloatingBannerAdView {
        val rootView = findAdContainerView()
        val context = this
        LayoutInflater.from(context).inflate(R.layout.floating_banner_ad_layout, rootView, true)

        return (rootView.findViewById<View>(R.id.adView) as? FloatingBannerAdView
                ?: error(
                        "Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.adView)} and type ${FloatingBannerAdView::class.simpleName}")).apply {

            debug = MLNSession.getExistingInstance(context).inDebugMode()
            listener = this@AdEnabledActivity
            isFloating = false
            isDarkMode = this@AdEnabledActivity.isDarkMode
        }
    }

    /**
     * Cancels the subscription of the scheduled ad request
     */
    private fun cancelAdRequest() {
        Timber.v("Canceling ad requests")
        adRequestSub?.unsubscribe()
        adRequestSub = null
    }

    /**
     * Schedules an ad request after the rotation delay of the current ad, or after the given
     * default delay when there is no current ad
     */
    private fun scheduleAdRequest(defaultDelay: Int = 0) {
        if (!isEnabled) {
            Timber.v("Attempting to schedule ad request while ads are disabled")
            return
        }

        // Uses the current ad's rotation delay, replaced by the developer override when that is
        // non-null, else defaultDelay. Example: an ad delay of 30 with no override gives 30
        // seconds, and no current ad with defaultDelay 25 gives 25.
        val delay = bannerAd?.bannerRotationDelay?.let {
            AdvancedSettingsFragment.getOverrideDelay(this) ?: it
        } ?: defaultDelay

        if (isPaused) {
            Timber.v("Skipped scheduled request while activity is paused")
            return
        }

        mediator.let { m ->
            if (null == m) {
                Timber.v("Ignoring scheduleAdRequest without ad configuration")
                return
            }
            // A null waterfall still proceeds; only an empty list stops here.
            if (m.waterfall?.isEmpty() == true) {
                Timber.v("Skipping ad schedule while mediator is empty")
                return
            }
        }

        adView?.let { adView ->
            if (adView.isDodging) {
                Timber.v("Skipped scheduled request while banner is dodging")
                return
            }

            if (adView.isHidden) {
                Timber.v("Skipped scheduled ad request while banner should be hidden")
                return
            }
        }
        // Keeps a single pending request.
        adRequestSub.let { s ->
            if (null != s && !s.isUnsubscribed) {
                Timber.v("Ignoring request ad while another ad request is in progress")
                return
            }
        }

        // A negative delay, from the ad or the override, stops the cycle at this point.
        if (delay < 0) {
            Timber.v("Skipping banner request because delay is disabled (Developer settings)")
            return
        }

        Timber.v("Scheduling ad request for %s seconds", delay)
        // Single.defer postpones requestAd until the timer completes, so it reads the mediator
        // then; results are delivered on the main thread, where the view is updated.
        adRequestSub = Completable.timer(delay.toLong(), TimeUnit.SECONDS).andThen(Single.defer {
                    requestAd()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdFill, this::onAdError)
    }

    private sealed class Result {
        object SkipRequest : Result()
        object NoFill : Result()
        class Fill(val response: AdResponse.Banner) : Result()
    }

    private fun requestAd(): Single<Result> {
        if (null == mediator) {
            Timber.e("Ignoring request ad after activity was destroyed, leaked activity? -- %s", this)
        }
        // The first emission becomes Fill, an empty stream becomes NoFill, and a null mediator
        // gives SkipRequest without any request.
        return mediator?.request(this)
                ?.take(1)
                ?.map<Result> { Result.Fill(it) }
                ?.defaultIfEmpty(Result.NoFill)
                ?.toSingle()
                ?: Single.just<Result>(Result.SkipRequest)
    }

    /**
     * Called with the result of an ad request, this will either show a filled ad and schedule
     * the next request, or schedule a new request after a No Fill
     */
    private fun onAdFill(result: Result) {
        // Cleared first so the in-progress guard in scheduleAdRequest lets the next request be
        // scheduled.
        adRequestSub?.unsubscribe()
        adRequestSub = null

        if (result == Result.NoFill) {
            Timber.v("Ad request resulted in NO_FILL, requesting a new ad")
            // The 25 seconds apply only when no ad has been shown yet; otherwise the shown ad's
            // rotation delay is used.
            scheduleAdRequest(25)
        } else if (result == Result.SkipRequest) {
            Timber.d("Ad request was skipped because we are not showing or not configured, pausing ad requests")
        } else if (result is Result.Fill) {
            adView.let {
                if (null == it) {
                    throw  IllegalStateException("Received fill on null AdView indicates we leaked the subscription")
                } else {
                    // The previous ad is destroyed before it is replaced.
                    bannerAd?.onDestroy()
                    bannerAd = result.response
                    Timber.d("Showing Filled ad response for %s seconds : %s"
                            , result.response.bannerRotationDelay
                            , result.response.debugId)
                    it.setAd(result.response.adView, result.response.debugId)
                    // A fill delivered after onPause is paused at once to match the activity;
                    // scheduleAdRequest below then returns, and onResume restarts the cycle.
                    if (isPaused) {
                        Timber.w("Ad response returned after onPause ... AndroidScheduler probably persisted the message")
                        bannerAd?.onPause()
                    }
                    // bannerAd is now set, so the delay comes from the new ad's rotation delay.
                    scheduleAdRequest(0)
                }
            }
        }
    }

    /**
     * Called when an ad request failed, ad requests pause until the next configuration or resume.
     */
    private fun onAdError(t: Throwable) {
        // No retry is scheduled; the cycle restarts on onResume, a showing change or
        // setAdsEnabled(true).
        adRequestSub?.unsubscribe()
        adRequestSub = null
        Timber.e(t, "Error while attempting to request ads, pausing ad requests until next config or resume")
    }

}
