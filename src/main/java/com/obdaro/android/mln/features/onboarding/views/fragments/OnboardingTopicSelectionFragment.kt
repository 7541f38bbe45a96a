/*
 * Shows a topic picker as a child fragment between back and next buttons, and both buttons hand
 * control back to the hosting OnboardingActivity. onCreate reads the weather flag and tint from
 * the arguments and restores whether topics were already shown. onCreateView binds the views, and
 * onViewCreated then creates the child and styles the next button. On every resume,
 * enableSelection runs if push is enabled; the saved-state flag keeps its subscribe-all step to a
 * single run, even across recreation.
 */
package com.obdaro.android.mln.features.onboarding.views.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.PushCustomizationFragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity

class OnboardingTopicSelectionFragment : Fragment() {
    private lateinit var backButton: TextView
    private lateinit var nextButton: TextView
    private lateinit var fragmentContainer: FrameLayout
    /**
     * Assigned a new child on each onViewCreated and null before that, so enableSelection does
     * nothing until a view exists.
     */
    private var selectionFragment: PushCustomizationFragment.TopicCustomizationFragment? = null
    /**
     * True labels the next button with the next text, false with the done text.
     */
    private var hasWeather = false
    /**
     * ARGB colour for the next button's background; when the argument is missing it is 0, which is
     * fully transparent.
     */
    private var tint = 0
    /**
     * Saved under STATE_TOPICS_SHOWN so the one-time subscribe-all is not repeated after the
     * fragment is recreated.
     */
    private var topicsShown = false
    /**
     * Enables the picker whenever called, but subscribes to every topic only the first time, also
     * across recreation; later calls never re-subscribe, so topics the user turned off stay off. Does
     * nothing before onViewCreated has created the child.
     */
    fun enableSelection() {
        selectionFragment?.let {
            it.setEnabled(true)
            if (!topicsShown) {
                topicsShown = true
                it.subscribeAll(it.requireContext())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to false and 0, but newInstance always writes both keys.
        hasWeather = (arguments?.getBoolean(EXTRA_HAS_WEATHER)) ?: false
        tint = (arguments?.getInt(EXTRA_TINT)) ?: 0
        // On first creation the bundle is null, so the flag starts false.
        topicsShown = savedInstanceState?.getBoolean(STATE_TOPICS_SHOWN) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_TOPICS_SHOWN, topicsShown)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
            inflater.inflate(R.layout.fragment_onboarding_topic_selection, container, false).also {
                // The safe cast plus error turns a missing or wrongly typed view into an
                // IllegalStateException that names the resource entry, instead of a later null or
                // cast failure.
                fragmentContainer = it.findViewById<View>(R.id.fragment_container) as? FrameLayout ?: error(
                        "Unable to find view with id ${
                            it.resources.getResourceEntryName(R.id.fragment_container)
                        } and type FrameLayout"
                )
                nextButton = it.findViewById<View>(R.id.fragment_onboarding_topic_selection_next_button) as? TextView
                        ?: error(
                                "Unable to find view with id ${
                                    it.resources.getResourceEntryName(R.id.fragment_onboarding_topic_selection_next_button)
                                } and type TextView"
                        )
                backButton =
                        it.findViewById<View>(R.id.fragment_onboarding_topic_selection_back_button) as? TextView
                                ?: error(
                                        "Unable to find view with id ${
                                            it.resources.getResourceEntryName(R.id.fragment_onboarding_topic_selection_back_button)
                                        } and type TextView"
                                )
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails at once when hosted by any other activity, and the captured reference serves both
        // click listeners.
        val attached = activity as? OnboardingActivity
                ?: error("Must be attached to onboarding activity.")
        // replace puts a new child into fragment_container each time the view is created, under
        // the tag TOPIC_CUSTOMIZATION.
        selectionFragment =
                PushCustomizationFragment.TopicCustomizationFragment.newInstance(true).also {
                    childFragmentManager.beginTransaction().replace(
                            R.id.fragment_container, it, "TOPIC_CUSTOMIZATION"
                    ).commit()
                }
        nextButton.apply {
            setTextColor(Color.WHITE)
            if (hasWeather) {
                setText(R.string.ww_next_button)
            } else {
                setText(R.string.ww_done_button)
            }
            setOnClickListener { attached.continueOnboarding() }
            (this.background as GradientDrawable).setColor(tint)
        }
        backButton.setOnClickListener { attached.backOnBoarding() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        nextButton.setOnClickListener(null)
    }

    override fun onResume() {
        super.onResume()
        // If push is disabled, the picker is left without enableSelection; each later resume
        // checks the flag again.
        if (MobileLocalNews.getPushModule().pushManager.isPushEnabled) {
            enableSelection()
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = OnboardingTopicSelectionFragment::class.java.simpleName

        private const val EXTRA_HAS_WEATHER = "EXTRA_HAS_WEATHER"
        private const val EXTRA_TINT = "EXTRA_TINT"
        private const val STATE_TOPICS_SHOWN = "STATE_TOPICS_SHOWN"

        @JvmStatic
        fun newInstance(hasWeather: Boolean, @ColorInt tint: Int): OnboardingTopicSelectionFragment {
            return OnboardingTopicSelectionFragment().also {
                it.arguments = Bundle().also { args ->
                    args.putBoolean(EXTRA_HAS_WEATHER, hasWeather)
                    args.putInt(EXTRA_TINT, tint)
                }
            }
        }
    }
}
