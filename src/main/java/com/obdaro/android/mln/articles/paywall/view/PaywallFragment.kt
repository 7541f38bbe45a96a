/*
 * Shows the paywall prompt when the user has used up the article meter. Each onResume rereads the
 * paywall status from the session. It also reads the prompt texts from the
 * PAYWALL_TEXT_CONFIG_OBJECT setting. If the paywall still applies, it fills the title,
 * description and sign-in button. Otherwise it tells the activity's PaywallStatusListener to
 * dismiss it. The sign-in button opens the reader app. Email and phone requests from
 * AssistTextUtil are handled by starting the supplied default intent.
 */
package com.obdaro.android.mln.articles.paywall.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.model.PaywallResources
import com.obdaro.android.mln.articles.paywall.utils.AssistTextUtil
import com.obdaro.android.mln.databinding.FragmentPaywallMeterBinding
import com.obdaro.android.mln.readerapp.navigator.ReaderAppNavigator
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.network.util.OkUtil
import timber.log.Timber

class PaywallFragment : Fragment(),
        AssistTextUtil.PaywallAssistListener {
    private var binding: FragmentPaywallMeterBinding? = null

    /**
     * Never yields null: a missing activity fails the type check and throws like a
     * non-implementing one.
     */
    private val listener: PaywallStatusListener?
        get() = if (activity is PaywallStatusListener) {
            activity as PaywallStatusListener?
        } else {
            throw IllegalStateException("$activity does not implement ${PaywallStatusListener::class.java.simpleName}")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is stored so onResume can fill in the prompt texts after the view exists.
        return FragmentPaywallMeterBinding.inflate(inflater, container, false).also { binding ->
            binding.signInButton.setOnClickListener { view ->
                val context = view.context
                ReaderAppNavigator.navigateToReaderApp(context)
            }
            this.binding = binding
        }.root
    }


    override fun onResume() {
        super.onResume()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        // orNull leaves this null when the setting has no value, which sends the fragment to the
        // dismissal branch below.
        val paywallTextResources = settingRetriever.getSettingForKey("PAYWALL_TEXT_CONFIG_OBJECT", OkUtil.mapJsonFromString(PaywallResources::class.java)).orNull()
        val paywall = MLNSession.getExistingInstance(requireContext()).paywall
        val status = paywall.status
        val meter = status.meterStatus


        // Example: paywall enabled, user not authorized, limit 5 and count 5 shows the prompt;
        // count 4, an authorized user or missing texts dismiss it instead.
        if (status.isPaywallEnabled && !status.isUserAuthorized && 
                meter.count >= meter.limit && paywallTextResources != null) {
            val promptResources = paywallTextResources.promptResources
            binding?.run {
                meterTitle.text = promptResources.title
                meterDescription.text = promptResources.description
                signInButton.text = promptResources.action
            }
        } else {
            // Runs on every resume where the prompt no longer applies, such as after the user
            // signs in elsewhere.
            listener?.onPaywallDismissed(this)
        }
    }

    /**
     * The address and subject are ignored; failures such as no app able to handle the intent are
     * logged, not rethrown.
     */
    override fun sendEmail(emailAddress: String, subject: String, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e: Exception) {
            Timber.e(e, "Could not launch email intent")
        }
    }

    /**
     * The number is ignored in favour of defaultIntent; launch failures are only logged.
     */
    override fun callPhoneNumber(phoneNumber: String, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e: Exception) {
            Timber.e(e, "Could not launch dial intent")
        }
    }

    /**
     * The hosting activity must implement this; the fragment asks it to remove the paywall when it
     * should not be shown.
     */
    interface PaywallStatusListener {
        fun onPaywallDismissed(paywallFragment: PaywallFragment)
    }

    companion object {

        // Provide a static newInstance() method that you will use in favor of calling the constructor directly in order to create a new instance of the fragment
        @JvmStatic
        fun newInstance(): PaywallFragment {
            return PaywallFragment()
        }
    }
}
