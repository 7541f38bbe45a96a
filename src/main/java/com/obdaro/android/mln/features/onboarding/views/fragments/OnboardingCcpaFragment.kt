/*
 * newInstance stores the tint in the fragment's arguments, and onCreate reads it back so the tint
 * survives recreation. onCreateView inflates the layout and keeps the binding, onViewCreated
 * applies the configured texts and the tint and wires both buttons, and onDestroyView drops the
 * binding again.
 */
package com.obdaro.android.mln.features.onboarding.views.fragments

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.FragmentOnboardingCcpaBinding
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity
import com.obdaro.android.mln.settings.ccpa.CcpaActivity

/**
 * The onboarding page with the privacy (CCPA) welcome: its texts come from the compliance
 * module's warm-welcome config (the layout's own texts stay where the config has none); "see
 * policy" opens the policy page, "accept" moves on and so completes onboarding. The hosting
 * activity must be OnboardingActivity.
 */
class OnboardingCcpaFragment : Fragment() {
    private var binding: FragmentOnboardingCcpaBinding? = null
    /**
     * Zero when no arguments were given, which as a color int is fully transparent.
     */
    private var tint = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentOnboardingCcpaBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checked before anything is bound, so a wrong host fails right away with an
        // IllegalStateException rather than on a later click.
        val attached = activity as? OnboardingActivity ?: error("Must be attached to onboarding activity.")
        val views = binding ?: return
        val welcome = MobileLocalNews.getComplianceModule().ccpaConfig.welcomeText
        // isNotBlank skips empty and whitespace-only strings, so a title of "  " leaves the
        // layout's own title in place.
        welcome.title.takeIf { it.isNotBlank() }?.let { views.title.text = it }
        welcome.body.takeIf { it.isNotBlank() }?.let { views.summary.text = it }
        welcome.disclaimer.takeIf { it.isNotBlank() }?.let { views.fragmentOnboardingCcpaConsentText.text = it }
        welcome.privacyButtonText.takeIf { it.isNotBlank() }?.let { views.seePolicy.text = it }
        welcome.acceptButtonText.takeIf { it.isNotBlank() }?.let { views.accept.text = it }

        // Only a GradientDrawable background is recoloured; any other background keeps its own
        // color, but the click listener is still set.
        views.accept.apply {
            (background as? GradientDrawable)?.setColor(tint)
            setOnClickListener { attached.continueOnboarding() }
        }
        views.seePolicy.setTextColor(tint)
        views.seePolicy.setOnClickListener {
            // requireContext is read when the click happens, while the fragment's view is showing.
            startActivity(CcpaActivity.newIntent(requireContext(), CcpaActivity.CcpaPage.POLICY, true))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the views be collected while the fragment itself lives on, for
        // instance in the back stack.
        binding = null
    }

    companion object {
        private const val EXTRA_TINT = "EXTRA_TINT"

        @JvmStatic
        fun newInstance(@ColorInt tint: Int): OnboardingCcpaFragment =
            OnboardingCcpaFragment().apply {
                arguments = Bundle().apply { putInt(EXTRA_TINT, tint) }
            }
    }
}
