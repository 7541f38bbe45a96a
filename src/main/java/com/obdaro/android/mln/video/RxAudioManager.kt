package com.obdaro.android.mln.video

import android.content.Context
import android.media.AudioManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import rx.subscriptions.Subscriptions
import timber.log.Timber

/**
 * Emits raw focus-change codes for one focus request, abandoning focus when the subscriber
 * unsubscribes.
 */
class RxAudioManager(manager: AudioManager, val stream: Int, val request: Int) : Observable.OnSubscribe<Int> {
    enum class AudioFocus {
        /** Focus was re-acquired */
        GAINED,

        /** Audio Focus was permanently lost */
        LOST,

        /** Our audio Focus was lost due to another app requesting temporary focus */
        LOST_TRANSIENT,

        /** Our audio Focus was lost due to another app requesting temporary focus, but it's okay to
        be quiet. */
        LOST_CAN_DUCK;
    }

    companion object {
        @JvmStatic
        fun request(context: Context, streamType: Int, durationHint: Int): Observable<AudioFocus> {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Any code outside the four known values makes the stream fail with
            // IllegalStateException.
            return Observable.unsafeCreate(RxAudioManager(audioManager, streamType, durationHint))
                    .map {
                        when (it) {
                            AudioManager.AUDIOFOCUS_GAIN -> AudioFocus.GAINED
                            AudioManager.AUDIOFOCUS_LOSS -> AudioFocus.LOST
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> AudioFocus.LOST_TRANSIENT
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> AudioFocus.LOST_CAN_DUCK
                            else -> throw IllegalStateException("Unknown focus type $it")
                        }
                    }
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Held weakly; if the manager has been collected, subscribing just completes with no values.
     */
    private val managerRef: AudioManager? by WeakRef(manager)

    override fun call(subscriber: Subscriber<in Int>) {
        val s = SafeSubscriber(subscriber)
        val audioManager = managerRef
        if (audioManager == null) {
            s.onCompleted()
            return
        }

        val listener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (!s.isUnsubscribed) {
                s.onNext(focusChange)
            }
        }

        // Registered before the request so abandoning focus is wired up even if the subscriber
        // leaves early.
        s.add(Subscriptions.create {
            audioManager.abandonAudioFocus(listener)
        })

        val status = audioManager.requestAudioFocus(listener, stream, request)
        // The listener is not called for the initial grant, so a gain code is emitted in its
        // place.
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && !s.isUnsubscribed) {
            Timber.i("Immediately marking focus as granted")
            s.onNext(AudioManager.AUDIOFOCUS_GAIN)
        }
    }
}
