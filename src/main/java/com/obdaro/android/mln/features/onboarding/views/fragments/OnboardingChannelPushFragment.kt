/*
 * Arguments from newInstance carry whether the app has channels and the tint. onCreate reads both
 * back, onViewCreated tints the two buttons and wires them to the hosting activity, and the
 * binding lives only between onCreateView and onDestroyView.
 */
package com.obdaro.android.mln.features.onboarding.views.fragments

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.databinding.FragmentOnboardingChannelPushBinding
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity

/**
 * The onboarding page that asks for push alerts: "next" turns push on and moves on (to the topic
 * page when the app has channels), "not now" records push as declined and skips ahead. The hosting
 * activity must be OnboardingActivity.
 */
class OnboardingChannelPushFragment : Fragment() {
    private var binding: FragmentOnboardingChannelPushBinding? = null
    private var hasChannels = false
    private var tint = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults are no channels and a tint of zero, which is a
        // transparent color.
        hasChannels = arguments?.getBoolean(EXTRA_HAS_CHANNELS) ?: false
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentOnboardingChannelPushBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val attached = activity as? OnboardingActivity ?: error("Must be attached to onboarding activity.")
        val views = binding ?: return
        // Only a GradientDrawable background takes the tint, and other backgrounds stay as they
        // are.
        views.nextButton.apply {
            (background as? GradientDrawable)?.setColor(tint)
            setOnClickListener {
                // The push choice, together with hasChannels, is recorded before
                // continueOnboarding is called.
                attached.setPushUpdate(true, hasChannels)
                attached.continueOnboarding()
            }
        }
        // The skip button is tinted through its text color, unlike the next button, which is
        // tinted through its background.
        views.skipButton.setTextColor(tint)
        // skipPush alone handles the skip, and continueOnboarding is not called from here.
        views.skipButton.setOnClickListener { attached.skipPush() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val EXTRA_HAS_CHANNELS = "EXTRA_HAS_CHANNELS"
        private const val EXTRA_TINT = "EXTRA_TINT"

        @JvmStatic
        fun newInstance(hasChannels: Boolean, @ColorInt tint: Int): OnboardingChannelPushFragment =
            OnboardingChannelPushFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_HAS_CHANNELS, hasChannels)
                    putInt(EXTRA_TINT, tint)
                }
            }
    }
}
