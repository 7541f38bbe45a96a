/*
 * Holds push helpers shared by the app. It provides the preference keys for sound and vibration
 * that the listener service reads, and opt-in and opt-out calls that record analytics events and
 * toggle push in PushManager only when an FCM token exists. getToken checks Play Services and then
 * wraps the Firebase instance id request for the "push" FirebaseApp in an rx Single. It also maps
 * opt status constants to readable labels.
 */
package com.obdaro.android.mln.push

import android.content.Context
import androidx.annotation.IntDef
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.tools.data.PlayServicesUtils
import com.obdaro.mlndata.channels.PushManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.common.base.Optional
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import rx.Single
import timber.log.Timber

object PushUtils {
    /**
     * Setting keys are prefixed with the object's class name, so they change if that name ever
     * changes.
     */
    private val TAG = PushUtils::class.java.name

    val SETTING_SOUND = "$TAG.SETTING_SOUND"
    val SETTING_VIBRATE = "$TAG.SETTING_VIBRATE"

    /**
     * Caches only a successful check for the life of the process; a failed check is repeated on
     * the next call.
     */
    private var playAlreadyVerified = false

    private fun checkPlayServices(context: Context?): Boolean {
        if (playAlreadyVerified) {
            return true
        }

        // A null context throws here on the first check; after a success the context is never
        // read.
        if (!PlayServicesUtils.isGooglePlayServicesAvailable(context!!)) {
            Timber.i("This device is does not have Play Services available.")
            return false
        }

        playAlreadyVerified = true
        return true
    }

    fun optIn(session: MLNSession) {
        val pushModule: PushModule = MobileLocalNews.getPushModule()
        val token: Optional<String> = pushModule.fcmPushToken
        val pushManager: PushManager = pushModule.pushManager

        // The event arguments are the reverse of those used in optOut.
        session.recordEvent(session.eventFactory.createPushOptEvent(2, 1))
        TrackEventUseCase().invoke(CustomEventDataMapper.mapJoinMainTopicGroupEvent())

        // Both events are recorded even without a token; only the enabled flag depends on the
        // token being present.
        if (token.isPresent()) {
            pushManager.setPushEnabled(true)
        } else {
            Timber.e("Cannot subscribe during opt-in because push token is absent!")
        }
    }

    fun optOut(session: MLNSession) {
        val pushModule: PushModule = MobileLocalNews.getPushModule()
        val token: Optional<String> = pushModule.fcmPushToken
        val pushManager: PushManager = pushModule.pushManager
        val event: Event = session.eventFactory.createPushOptEvent(1, 2)

        TrackEventUseCase().invoke(CustomEventDataMapper.mapLeaveMainTopicGroupEvent())
        session.recordEvent(event)

        if (token.isPresent()) {
            pushManager.setPushEnabled(false)
        } else {
            Timber.e("Cannot unsubscribe during opt-opt because push token is absent!")
        }
    }

    fun getToken(context: Context?): Single<String> {
        if (!checkPlayServices(context))
            return Single.error(IllegalStateException("GooglePlayServices not found"))

        // Results that arrive after unsubscription are dropped, and a failed task without an
        // exception is reported as an IllegalStateException.
        return Single.create { subscriber ->
            val callback = OnCompleteListener<InstanceIdResult> { task ->
                if (subscriber.isUnsubscribed) {
                    Timber.v("Ignoring token result of subscriber is unsubscribed")
                } else if (task.isSuccessful) {
                    subscriber.onSuccess(task.result!!.token)
                } else {
                    subscriber.onError(task.exception
                            ?: IllegalStateException("GetInstanceId failed without an exception"))
                }
            }

            FirebaseInstanceId.getInstance(FirebaseApp.getInstance("push")).instanceId.addOnCompleteListener(callback)
        }
    }

    // region Helpers

    @IntDef(kOptedIn, kOptedOut, kNotYetAsked)
    @Retention(AnnotationRetention.SOURCE)
    annotation class UserOptStatus

    /**
     * Values other than the three opt constants map to "Unknown".
     */
    fun getOptionString(pushOption: Int): String {
        return when (pushOption) {
            kOptedIn -> "Opted in"
            kOptedOut -> "Opted out"
            kNotYetAsked -> "Not yet asked"
            else -> "Unknown"
        }
    }
    // endregion
}
