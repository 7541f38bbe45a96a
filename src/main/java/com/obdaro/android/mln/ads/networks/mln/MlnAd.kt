/*
 * Models the ads the MLN network serves as a sealed set of variants, each holding its own id and
 * tracker. A caller reports an impression through onImpression, and each variant's onClick hands
 * its click URL to the shared onInteraction. onInteraction records the click on the tracker and
 * then opens the URL in a view activity. The ad type is fixed per variant, except Banner, which
 * takes it from isFront.
 */
package com.obdaro.android.mln.ads.networks.mln

import android.content.Context
import android.content.Intent
import android.net.Uri

import timber.log.Timber

/**
 * An ad served by the MLN network, tagged with its ad type.
 */
sealed class MlnAd(val type: MlnAdType) {
    abstract val id: String

    protected abstract val tracker: MlnAdTracker

    val debugId: String
        get() {
            // Joins the type's id and the ad id, so an ad with id 42 reads Mln/<type id>/42.
            return "Mln/${type.id}/$id"
        }

    /**
     * Track ad impression
     */
    fun onImpression() {
        tracker.sendImpression()
    }

    /**
     * Track ad click, determine proper activity to show the url in and launch it.
     */
    protected fun onInteraction(context: Context, launchUrl: String?) {
        // The click is sent before the URL is checked, so it is recorded even when the URL is null
        // or no activity can open it.
        tracker.sendClick()
        launchUrl?.also {
            val requestedUrl = Uri.parse(it)
            val interactionIntent = Intent(Intent.ACTION_VIEW, requestedUrl)
            // Pin the intent to the first activity that can handle it
            val matchingActivity = context.packageManager
                    .queryIntentActivities(interactionIntent, 0)
                    .getOrNull(0)
            matchingActivity?.also {
                // Naming the package and activity makes the intent explicit, so startActivity goes
                // straight to that activity. When nothing matches, the query list is empty and
                // getOrNull(0) yields null, which only logs.
                interactionIntent.setClassName(it.activityInfo.packageName, it.activityInfo.name)
                Timber.d("Launching MlnAd Interaction for url %s", launchUrl)
                context.startActivity(interactionIntent)
            } ?: run {
                Timber.d("Unable to find activity that handles web view intents")
            }
        } ?: run {
            Timber.d("Ignoring interaction for null url")
        }
    }

    data class Feed(override val id: String,
                    override val tracker: MlnAdTracker,
                    private val clickUrl: String,
                    val title: String,
                    val content: String,
                    val imageUrl: String) : MlnAd(MlnAdType.FEED) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    data class Open(override val id: String,
                    override val tracker: MlnAdTracker,
                    private val clickUrl: String,
                    val callToAction: String,
                    val imageUrl: String) : MlnAd(MlnAdType.MOBILE_OPEN) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    data class Box(override val id: String,
                   override val tracker: MlnAdTracker,
                   private val clickUrl: String,
                   val imageUrl: String) : MlnAd(MlnAdType.MOBILE_FRONT_BOX) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    data class Banner(override val id: String,
                      override val tracker: MlnAdTracker,
                      private val clickUrl: String?,
                      val htmlContent: String,
                      private val isFront: Boolean) : MlnAd(if (isFront) MlnAdType.MOBILE_FRONT_BANNER else MlnAdType.RETINA_BANNER) {
        fun onClick(context: Context, interactionUrl: String) {
            // The ad's own clickUrl wins, and interactionUrl is used only when clickUrl is null.
            // So a banner with clickUrl "a" opens "a" whatever URL is passed in.
            onInteraction(context, clickUrl ?: interactionUrl)
        }
    }
}
