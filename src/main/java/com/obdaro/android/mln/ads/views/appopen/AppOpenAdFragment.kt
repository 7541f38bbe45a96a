/*
 * Fragment that shows an app open ad taken from its host activity. onViewCreated binds the image
 * and call to action, wires clicks, skip and an upward fling to dismiss, and records the
 * impression on first creation. dismiss removes the fragment through the parent fragment manager
 * only while it can still commit.
 */
package com.obdaro.android.mln.ads.views.appopen

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.databinding.AppOpenDialogFragmentBinding
import com.squareup.picasso.Picasso
import timber.log.Timber

/**
 * Full-screen "App Open" ad laid over the host activity's content. The ad comes from the host
 * ([AppOpenAdHost]); skipping it or swiping up removes the fragment, a tap on the image or the
 * call to action is passed to the ad.
 */
class AppOpenAdFragment : Fragment() {

    /**
     * The activity holding the filled app open ad; null once it has been consumed.
     */
    interface AppOpenAdHost {
        val appOpenAd: AdResponse.AppOpen?
    }

    /**
     * Held only between onCreateView and onDestroyView, then cleared so the view hierarchy is not
     * kept after the view is destroyed.
     */
    private var binding: AppOpenDialogFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return AppOpenDialogFragmentBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A host that does not implement AppOpenAdHost yields null, which is handled like a
        // consumed ad.
        val ad = (activity as? AppOpenAdHost)?.appOpenAd
        val views = binding
        // A recreated fragment has no ad (the host consumes it once), so it just goes away.
        if (ad == null || views == null) {
            Timber.d("No app open ad to show, dismissing")
            dismiss()
            return
        }

        // Picasso loads the image asynchronously, while the call-to-action text is set right away.
        Picasso.get().load(ad.imageUrl).into(views.adImage)
        views.ctaButton.text = ad.callToAction
        views.adImage.setOnClickListener { onAdClicked(ad, IMAGE_COMPONENT) }
        views.ctaButton.setOnClickListener { onAdClicked(ad, CALL_TO_ACTION_COMPONENT) }
        views.skipButton.setOnClickListener { dismiss() }

        // An upward fling anywhere on the ad continues to the app, as the gesture hint says.
        val swipeDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event makes GestureDetector deliver the rest of the
            // gesture, including the fling.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Screen y grows downward, so a negative velocityY is upward. velocityX 200 with
                // velocityY -1500 dismisses, while velocityX 800 with velocityY -300 is mostly
                // sideways and is ignored.
                if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                    dismiss()
                    return true
                }
                return false
            }
        })
        views.scrollableArea.setOnTouchListener { _, event -> swipeDetector.onTouchEvent(event) }

        // A restored instance does not count the impression again.
        if (savedInstanceState == null) {
            ad.recordImpression(requireContext())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun onAdClicked(ad: AdResponse.AppOpen, component: String) {
        // The click goes to the ad before the fragment is removed.
        ad.handleClick(requireContext(), component)
        dismiss()
    }

    private fun dismiss() {
        // isAdded is tested first because parentFragmentManager throws when the fragment is not
        // attached. A commit after the state is saved would throw IllegalStateException, so
        // dismissal is skipped then.
        if (isAdded && !parentFragmentManager.isStateSaved) {
            parentFragmentManager.commit { remove(this@AppOpenAdFragment) }
        }
    }

    companion object {
        // Asset names of the GAM app open template, reported as the clicked component.
        private const val IMAGE_COMPONENT = "PhoneImage"
        private const val CALL_TO_ACTION_COMPONENT = "CallToAction"
    }
}
