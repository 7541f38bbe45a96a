/*
 * Shows one streaming audio entry and wires its play control to a presenter that follows a media
 * session. newInstance stores the entry, onCreate builds the presenter from its URL, and
 * onViewCreated opens an AudioService.Connection. Between onStart and onStop the presenter is
 * attached, and each session token becomes a MediaSessionInteractor passed to it. When no matching
 * stream is loaded, the presenter calls startAudio.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.mlndata.content.SubcategoryType
import timber.log.Timber

class StreamingAudioFragment : SubcategoryBaseFragment(), StreamingAudioPresenter.View {
    private lateinit var presenter: StreamingAudioPresenter
    private lateinit var audioView: StreamingAudioView

    private lateinit var audioEntry: PlayableAudioEntry

    private var audioConnection: AudioService.Connection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no entry and fails here, not later with a
        // missing URL.
        audioEntry = arguments?.getParcelable(ARGS_AUDIO_ENTRY)
                ?: throw IllegalStateException("Unable to create streaming audio fragment without a playable entry")
        presenter = StreamingAudioPresenter(audioEntry.audioUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_streaming_audio, container, false)
        // The layout must contain a StreamingAudioView with this id; a missing or differently
        // typed view fails fast, and the message names the resource id.
        audioView = view.findViewById<View>(R.id.streaming_audio_view) as? StreamingAudioView
                ?: throw IllegalStateException(
                        "Unable to find view with id ${view.resources.getResourceEntryName(R.id.streaming_audio_view)} and type StreamingAudioView"
                )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioView.setStationImage(audioEntry.imageUrl)
        audioView.setTint(MobileLocalNews.getAppThemeTinter().color)
        // Clicks go only to the presenter, which chooses between toggling the current session and
        // starting a new playlist.
        audioView.onControlClickListener = { presenter.togglePlayPause() }

        // The connection is created per view; a previous one is released here, the last in onDestroy.
        audioConnection?.release(requireActivity())
        audioConnection = AudioService.Connection(requireActivity())
    }

    override fun onStart() {
        super.onStart()
        presenter.attach(this)
        // The token callback exists only while started, so interactors reach the presenter only
        // while it is attached. If the activity is already gone when a token arrives, the token is
        // dropped.
        audioConnection?.onToken = { token ->
            activity?.let { updateInteractor(it, token) }
        }
    }

    override fun onStop() {
        super.onStop()
        // The callback is cleared before detach so that no token reaches the presenter after it
        // stops.
        audioConnection?.onToken = null
        presenter.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        audioConnection?.let {
            activity?.run {
                it.release(this)
                // run is inline, so this return leaves onDestroy itself and skips the leak warning
                // once the connection is released.
                return
            }
        }

        Timber.w("Leaked AudioService.Connection because onDestroy didn't have access to the context")
    }

    override fun getSubcatType(): SubcategoryType = SubcategoryType.AUDIO_STREAM

    override fun setPlaying(isPlaying: Boolean) = audioView.setPlaying(isPlaying)

    override fun startAudio() {
        Timber.i(
                "Loading new playlist in startAudio for ${audioEntry.title} - ${audioEntry.audioUrl}"
        )
        (activity ?: throw IllegalStateException("Unable to startAudio without being attached to the context")).let { context ->
            context.startService(
                    AudioService.Control.newPlaylistIntent(context, listOf(audioEntry), 0)
            )
        }
    }

    fun updateInteractor(context: Context, token: MediaSessionCompat.Token?) {
        // A null token yields a null interactor, which disconnects the previous one if the
        // presenter is connected.
        presenter.setInteractor(token?.let {
            MediaSessionInteractor.Impl(
                    context,
                    it
            )
        })
    }

    companion object {
        private const val ARGS_AUDIO_ENTRY = "StreamingAudioFragment.ARGS_AUDIO_ENTRY"

        @JvmStatic
        fun newInstance(audioEntry: PlayableAudioEntry) = StreamingAudioFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARGS_AUDIO_ENTRY, audioEntry)
            }
        }
    }
}
