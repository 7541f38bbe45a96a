/*
 * Plays a live video stream inside a subcategory page, with an optional push-alert switch, mute
 * control and fullscreen handling. onCreateView reads the arguments that newInstance stores,
 * builds the subscription row when the channel is subscribable and configures the VideoPlayerView.
 * onStart then creates a player and, depending on the autoplay setting, either loads the stream at
 * once or waits for a tap on the still image. getMediaSource resolves the stream type
 * asynchronously and prepares the player, and onStop tears the player down again, so each
 * start/stop cycle builds a fresh one. Fullscreen is entered or left through
 * FullscreenManagerService on rotation, on the fullscreen control and on back presses.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.video.AudioFocusDispatcher
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.data.PushInfo
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.kotlin.extensions.findView
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment

import java.io.IOException

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class LiveVideoFragment :
    SubcategoryContentBaseFragment(),
    VideoPlayerView.OnControlClick, FullscreenManagerService.Client, FullscreeningFragment, Subscribable {

    /**
     * Set in onCreateView; callbacks that run before then find it null and skip their player work.
     */
    private var playerView: VideoPlayerView? = null
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    /**
     * Built anew in each onStart and dropped in onStop; adsListener hands this instance to the
     * saved media source when it re-prepares after an ad failure.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var stillUrl: String
    private var mediaTypeSubscription: Subscription? = null
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
    private var adSubscription: Subscription? = null
    /**
     * Starts true, so the stream opens muted; the MUTE control flips it and onStart reapplies it
     * to each new player, so the choice survives a stop/start cycle.
     */
    private var isMuted = true
    /**
     * Last media source built by getMediaSource; adsListener prepares it again when ad loading
     * fails.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null

    private var audienceId: String? = null
    private var audienceName: String? = null
    /**
     * Only initialised on the subscribable branch of onCreateView, so setSwitchState and its
     * callers must run only after that branch.
     */
    private lateinit var subscriptionSwitch: SwitchCompat
    private var optTextView: TextView? = null
    private var topicNameView: TextView? = null
    private var subscription: Subscription? = null
    /**
     * Last value read from isSubscribedToTopic, refreshed by getSubscriptionState.
     */
    private var subscribed = false
    private var audioControlDispatcher: AudioFocusDispatcher? = null

    /**
     * Throws instead of returning null, so every caller may use the manager directly without a
     * null check.
     */
    private fun getFullscreenManager(context: Context): FullscreenManagerService {
        return FullscreenManagerService.Util.getService(context) ?: throw IllegalStateException("Unable to access FullscreenManagerService")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        // A null or missing still URL falls back to the default still string resource, so stillUrl
        // is always set before onStart uses it.
        this.stillUrl = arguments?.getString(STILL_URL) ?: context.getString(R.string.default_video_still)
        audienceId = arguments?.getString(AUDIENCE_ID)
        audienceName = arguments?.getString(AUDIENCE_NAME)
        val pushModule = MobileLocalNews.getPushModule()
        val view = inflater.inflate(R.layout.video_fragment, container, false)
        val subTopper: View = view.findView(R.id.subscription_topper)

        // The switch row is shown only for a subscribable audience id; otherwise it is hidden and
        // subscriptionSwitch stays uninitialised.
        if (PushModule.channelIsSubscribable(pushModule, audienceId)) {
            subTopper.visibility = View.VISIBLE

            val topicName = subTopper.findView<TextView>(R.id.topic_name)
            topicName.text = audienceName
            topicName.setTextColor(ContextCompat.getColor(context, R.color.white))
            this.topicNameView = topicName
            this.optTextView = subTopper.findView<TextView>(R.id.opt_text)

            // The first state spec matches a checked switch and the empty spec matches any state,
            // so order matters: checked gives white, everything else light gray. With the empty
            // spec first it would match every time and the switch would always be gray.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), intArrayOf()
            )
            val thumbTint = ColorStateList(
                states, intArrayOf(
                    Color.WHITE, Color.LTGRAY
                )
            )
            val trackTint = ColorStateList(
                states, intArrayOf(
                    Color.WHITE, Color.LTGRAY
                )
            )
            // Each toggle updates the accessibility description and then asks for the matching
            // push state. The listener is attached before getSubscriptionState sets the initial
            // state, so that call also runs this listener whenever it changes the switch.
            subscriptionSwitch = subTopper.findView<SwitchCompat>(R.id.deally_bop).also { self ->
                self.setOnCheckedChangeListener { _, isChecked ->
                    self.contentDescription = if (isChecked) {
                        context.getString(R.string.cd_push_alerts_enabled)
                    } else {
                        context.getString(R.string.cd_push_alerts_disabled)
                    }
                    setDesiredSubscriptionState(context, isChecked)
                }
            }
            subscriptionSwitch.thumbTintList = thumbTint
            // withAlpha(112) keeps the same white/gray colours but makes the track about 44%
            // opaque (112 of 255).
            subscriptionSwitch.trackTintList = trackTint.withAlpha(112)
            getSubscriptionState(inflater.context)
        } else {
            subTopper.visibility = View.GONE
        }

        // Tints the spinner, sets the fullscreen icon, routes control clicks to onControlClick and
        // starts in the LIVE layout; setFullscreen later swaps both the layout and the icon.
        playerView = view.findView<VideoPlayerView>(R.id.video_player).also { self ->
            self.setSpinnerColor(MobileLocalNews.getAppThemeTinter().tintFilter())
            self.setExitDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen)!!)
            self.setControlClickListener(this)
            self.setViewConfiguration(VideoPlayerView.Configuration.LIVE)
        }

        // Created once per view; onStart hands it to the player view and onStop detaches and
        // clears it.
        audioControlDispatcher = AudioFocusDispatcher(context)

        return view
    }

    /**
     * Cancels any pending media-type resolution so its callback cannot prepare a destroyed view,
     * then releases the player view before the base class tears down the view.
     */
    override fun onDestroyView() {
        adSubscription?.unsubscribe()
        adSubscription = null
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        playerView?.destroy(true)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The URL argument is required; a fragment created without a path through newInstance
        // throws here.
        val videoUrl = arguments?.getString(URL) ?: throw IllegalStateException("Cannot start video with null video url")
        val playerView = this.playerView
        val context = context
        // Either may be null before onCreateView or after detaching; then no player is built and
        // nothing plays.
        if (playerView != null && context != null) {
            // A new player and track selector on every start; the wake-screen listener is added
            // before the view receives them.
            val (player, trackSelector) = ExoUtils.buildPlayerBits(context, bandwidthMeter)
            this.player = player
            val subcategoryId = subcategoryId
            player.addListener(FullscreenManagerService.Util.getWakeScreenOnPlayListener(context, subcategoryId))
            playerView.setPlayer(player, trackSelector)

            playerView.setControlDispatcher(audioControlDispatcher)
            // Reapplies the remembered mute state to the fresh player.
            playerView.setMute(this.isMuted)
            val autoPlay = ExoUtils.getAutoPlay(context)
            // Set play or still preview based on autoplay setting
            if (!autoPlay) {
                // Show play button preview
                playerView.setStillImage(stillUrl)
                // Set click event to register mute click
                playerView.setStillClickListener({
                    // The tap unmutes the view and loads the stream with play requested, whatever
                    // the autoplay setting.
                    playerView.setMute(false)
                    getMediaSource(playerView, videoUrl, null, true)
                })
            } else {
                // autoPlay is true here, so the stream plays once prepared, provided the fragment
                // is still active then.
                getMediaSource(playerView, videoUrl, null, autoPlay)
            }
        }
    }

    /**
     * Mirrors onStart: cancels the media-type request, detaches and clears the audio focus
     * dispatcher, then removes the player from the view so the next onStart builds a new one.
     */
    override fun onStop() {
        super.onStop()
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null
        playerView?.let {
            it.setControlDispatcher(null)
            audioControlDispatcher?.clear()

            it.removePlayer(true)
        }
        this.player = null
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Covers a fragment that resumes while the device is already in landscape, since
            // onConfigurationChanged reacts only to later changes.
            val manager = getFullscreenManager(it)
            if (manager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFullscreen(manager, true)
            }

            if (playerView != null) {
                // Resuming follows the autoplay setting, so with autoplay off the player stays
                // paused after onPause.
                val shouldPlay = ExoUtils.getAutoPlay(it)
                player?.playWhenReady = shouldPlay
            }
        } ?: {
            // The let block ends in an if statement and yields Unit, so this fallback runs only
            // when context is null; it then shows the controls with no hide timeout.
            playerView?.apply {
                // disable ui timeout
                setTimeoutMs(0)
                // show controls
                showController()
            }
        }()
    }

    override fun onPause() {
        super.onPause()
        // Pauses through the view; onResume decides whether playback restarts.
        playerView?.pause()
    }

    /**
     * Acts only on transitions: landscape while not fullscreen enters fullscreen, portrait while
     * fullscreen leaves it, and any other case, e.g. landscape while already fullscreen, does
     * nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val manager = getFullscreenManager(requireContext())
        when {
            playerView == null -> Timber.i("onConfigurationChanged called while playerView was null")
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !manager.isFullscreen -> {
                setFullscreen(manager, true)
            }
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && manager.isFullscreen -> {
                setFullscreen(manager, false)
            }
        }
    }

    /**
     * EXIT_FULLSCREEN toggles, so the same button both enters and leaves fullscreen, with
     * setFullscreen swapping its icon. Any other control throws, so the player view must emit only
     * these two.
     */
    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        val context = requireContext()
        val manager = getFullscreenManager(context)
        when (control) {
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> {
                setFullscreen(manager, !manager.isFullscreen)
            }
            VideoPlayerView.OnControlClick.Control.MUTE -> {
                isMuted = !isMuted
                playerView?.setMute(isMuted)
            }
            else -> {
                throw IllegalStateException("Video Fragment should disable all control other than exit")
            }
        }

    }

    override fun getSubcatType(): SubcategoryType = SubcategoryType.VIDEO

    override fun onContentUpdated() {}

    override fun onContentUpdateError() {}

    /**
     * Throws without a playerView. Entering shows the audience name as title when one is known,
     * switches to LIVE_FULLSCREEN, pins the view to the window decor and turns on rotation
     * sensing; leaving reverses this and, if the device is in landscape, forces portrait until the
     * next rotation. Every manager call is keyed by subcategoryId.
     */
    private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
        val playerView = playerView ?: throw IllegalStateException("unable to change fullscreen without a PlayerView")
            val iconId = if (fullscreen) {
            this@LiveVideoFragment.audienceName?.let { playerView.setTitle(it) }
            playerView.setViewConfiguration(VideoPlayerView.Configuration.LIVE_FULLSCREEN)
            manager.setFullscreenUiFlags(subcategoryId, true)
            manager.pinViewToDecor(subcategoryId, playerView)
            manager.useRotationSensors(subcategoryId)
            R.drawable.ic_close_white
        } else {
            playerView.setViewConfiguration(VideoPlayerView.Configuration.LIVE)
            manager.setFullscreenUiFlags(subcategoryId, false)
            manager.clearPinnedDecorView(subcategoryId)
            if (manager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager.forcePortraitTillRotate(subcategoryId)
            }
            R.drawable.ic_fullscreen
        }
        // The icon is swapped last so it matches the new state: close while fullscreen, the
        // fullscreen icon otherwise.
        ContextCompat.getDrawable(playerView.context, iconId)?.let {
            playerView.setExitDrawable(it)
        }
    }

    override fun isRotationAllowed() = true

    /**
     * Consumes the back press only to leave fullscreen; returning false lets the host handle it as
     * usual.
     */
    override fun backPressed(): Boolean {
        val context = requireContext()
        val manager = getFullscreenManager(context)
        if (manager.isFullscreen) {
            setFullscreen(manager, false)
            return true
        } else {
            return false
        }
    }

    /**
     * Reads the current subscription for audienceId and pushes it to the switch; does nothing when
     * audienceId is null.
     */
    private fun getSubscriptionState(context: Context) {
        audienceId?.run {
            this@LiveVideoFragment.subscribed = isSubscribedToTopic(context, this)
            setSwitchState(this@LiveVideoFragment.subscribed)
        }
    }

    /**
     * Requests the change and rereads the state at once, then replaces any earlier push-stream
     * subscription with one that rereads it on each REQUESTING update, so the switch follows the
     * push manager while the request is under way.
     */
    private fun setDesiredSubscriptionState(context: Context, subscribe: Boolean) {
        audienceId?.run {
            if (subscribe) {
                subscribeToTopic(context, this)
            } else {
                unsubscribeFromTopic(context, this)
            }
            getSubscriptionState(context)
            subscription?.unsubscribe()
            subscription = getPushStreamObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { res: PushManager.UpdateResult? ->
                if (res!!.state === PushManager.UpdateResult.State.REQUESTING) {
                    getSubscriptionState(context)
                }
            }
        }
    }


    private fun setSwitchState(enabled: Boolean) {
        subscriptionSwitch.isChecked = enabled
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    private fun getMediaSourceWithAds(playerView: VideoPlayerView, contentUrl: String, shouldPlay: Boolean) {
        Timber.d("requesting vast preroll for $subcategoryId(${subcatType.name})")
        val context = playerView.context
        adSubscription?.unsubscribe()
        adSubscription = videoAdMediator.request(context)
            .toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ad ->
                    Timber.d("Obtained pre-roll response")
                    getMediaSource(playerView, contentUrl, ad.vastTagUri, shouldPlay)
                },
                { error ->
                    Timber.w(error, "Unable to get vast ad for video")
                    getMediaSource(playerView, contentUrl, null, shouldPlay)
                }
            )
    }

    /**
     * With a VAST uri the ad overlay is cleared and an AdBuilder wired to adsListener is passed
     * on; without one the stream gets no ads. Any earlier resolution is cancelled first, so only
     * the latest call prepares the player.
     */
    private fun getMediaSource(playerView: VideoPlayerView, contentUrl: String, vastUri: Uri?, shouldPlay: Boolean) {
        val playerContext = playerView.context
        val adBuilder =
            if (vastUri != null) {
                playerView.adViewBits.clearOverlay()
                ExoUtils.AdBuilder(vastUri, playerView.adViewBits, null, adsListener)
            } else {
                null
            }
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = ExoUtils.resolveMediaType(contentUrl)
            .subscribe(
                { type ->
                    mediaSourceObject = ExoUtils.getMediaSourceObject(playerContext, contentUrl, type, null, adBuilder)
                    mediaSourceObject?.setPlayer(playerView.player)
                    // Playback starts only if requested and the fragment is active, e.g.
                    // shouldPlay true on an inactive fragment prepares it paused. On resolution
                    // failure the player is prepared with no source.
                    playerView.prepare(mediaSourceObject, shouldPlay && isActiveFragment())
                },
                { error ->
                    Timber.w(error, "Unable to get mediaSource for url: $contentUrl")
                    playerView.prepare(null, shouldPlay && isActiveFragment())
                }
            )
    }

    /**
     * Handles only ad load failures: the saved media source is given the current player and
     * prepared again, playing if autoplay is on; other load errors pass through unhandled here.
     */
    private val adsListener = object : DefaultVideoAdsListener {
        override fun onLoadError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")
                mediaSourceObject?.let { source ->
                    source.setPlayer(player)
                    playerView?.let {
                        val context = it.context
                        it.prepare(source, ExoUtils.getAutoPlay(context))
                    }
                }
            }
        }
    }

    /**
     * The keys carry the class name as a prefix; they share one bundle with whatever
     * createArguments returns.
     */
    companion object {
        private val TAG = "LiveVideoFragment"
        private val URL = "LiveVideoFragment.URL"
        private val STILL_URL = "LiveVideoFragment.STILL_URL"
        private val AUDIENCE_ID = "LiveVideoFragment.AUDIENCE_ID"
        private val AUDIENCE_NAME = "LiveVideoFragment.AUDIENCE_NAME"
        @JvmStatic
        fun newInstance(uri: MlnUri, path: String, stillUrl: String?, pushInfo: PushInfo?, name: String): LiveVideoFragment {
            val fragment = LiveVideoFragment()
            val args = createArguments(uri) ?: Bundle()
            args.putString(URL, path)
            args.putString(STILL_URL, stillUrl)
            args.putString(AUDIENCE_ID, pushInfo?.channelId)
            args.putString(AUDIENCE_NAME, pushInfo?.sourceName ?: name)
            fragment.arguments = args
            return fragment
        }
    }

}
