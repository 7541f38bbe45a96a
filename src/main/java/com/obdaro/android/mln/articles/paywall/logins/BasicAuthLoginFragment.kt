/*
 * Shows a username and password login form for a paywall, sends each edit to BasicAuthViewModel,
 * and lets the hosting activity handle the result. Text watchers copy both fields into the view
 * model. The login button and the keyboard Done action both call login(). LiveData observers on
 * canSubmit, isRequesting and authResult then set the button state, show or hide the progress
 * spinner, and forward results to the host. The activity must implement Host, because both the
 * authentication service and the result handling come from it. While the fragment is resumed, a
 * layout listener on the root view re-checks spacing to hide the action bar and app icon, or the
 * assist text, when space runs short.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthViewModel.AuthResponse
import com.obdaro.android.mln.articles.paywall.model.PaywallResources
import com.obdaro.android.mln.articles.paywall.utils.AssistTextUtil
import com.obdaro.android.mln.databinding.FragmentBasicAuthLoginBinding
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.paywall.auth.BasicAuthenticationService
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.top
import timber.log.Timber

class BasicAuthLoginFragment : Fragment(), AssistTextUtil.PaywallAssistListener {

    private lateinit var binding: FragmentBasicAuthLoginBinding
    private val viewModel: BasicAuthViewModel by viewModels()

    /**
     * Set once in onActivityCreated. Both layout checks read it, so a missing assist text is
     * always treated as GONE and never counts as overlapping.
     */
    private var hasAssistText: Boolean = false

    /**
     * Null until the first layout pass after onResume, so that first pass always runs
     * updateShortMode.
     */
    private var lastViewHeight: Int? = null
    private var layoutListener: View.OnLayoutChangeListener? = null

    /**
     * Looked up on every access. It throws if the activity is null or does not implement Host, so
     * it must not be read after the fragment detaches.
     */
    private val paywallHost: Host
        get() = (activity as? Host) ?: throw IllegalStateException("Unable to get paywall host : $activity does not implement host")

    interface Host : PaywallHost {
        fun getBasicAuthService() : BasicAuthenticationService
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tinter = MobileLocalNews.getAppThemeTinter()
        binding = FragmentBasicAuthLoginBinding.inflate(inflater, container, false)
        val binding = binding

        binding.username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                viewModel.setUser(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int)
                    = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
                    = Unit
        })

        binding.password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                viewModel.setPassword(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int)
                    = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
                    = Unit
        })

        // Returning false leaves the event unconsumed, so the default Done handling still runs
        // after login() is called.
        binding.password.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.login()
            }
            false
        }
        binding.loginButton.setOnClickListener {
            viewModel.login()
        }
        binding.loginButton.setBackgroundColor(tinter.color)
        binding.assistText.movementMethod = LinkMovementMethod.getInstance()
        binding.progress.indeterminateDrawable?.setColorFilter(tinter.tintFilter())
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model gets its service from the host here, after the view exists, so the
        // observers below can use it.
        viewModel.service = paywallHost.getBasicAuthService()

        // Parses the JSON setting into PaywallResources. If the setting is absent, this throws, so
        // the login form cannot be built without that config.
        val paywallResources = MobileLocalNews.getSettingRetriever()
            .getSettingForKey("PAYWALL_TEXT_CONFIG_OBJECT", OkUtil.mapJsonFromString(PaywallResources::class.java))
            .orNull() as PaywallResources?
            ?: throw IllegalStateException("No paywall resources specified for app, unable to construct login")
        val resources = paywallResources.loginResources

        binding.username.hint = resources.idHint
        binding.password.hint = resources.secretHint
        binding.loginButton.text = resources.action
        val assistText = AssistTextUtil.getAssistTextSpan(getResources(), paywallResources, this).orNull()

        hasAssistText = assistText != null
        binding.assistText.bindOrHide(assistText) { text = it }

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. Null
        // emissions are ignored.
        viewModel.canSubmit.observe(viewLifecycleOwner, Observer { submitEnabled ->
            submitEnabled?.let(::setSubmitEnabled)
        })

        viewModel.isRequesting.observe(viewLifecycleOwner, Observer { isRequesting ->
            isRequesting?.let(::setRequesting)
        })

        // The else branch covers null and any other response type, which are both ignored.
        viewModel.authResult.observe(viewLifecycleOwner, Observer { authResponse: AuthResponse? ->
            when (authResponse) {
                is AuthResponse.Result -> {
                    paywallHost.onPaywallAuthorization(authResponse.auth)
                }
                is AuthResponse.Error -> {
                    paywallHost.onPaywallError(authResponse.error)
                }
                else -> Unit
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Re-check the layout whenever the root is laid out; a height change triggers short mode evaluation
        val listener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (lastViewHeight == null || v.measuredHeight != lastViewHeight) {
                updateShortMode()
            } else {
                verifyViewBounds()
            }
            lastViewHeight = v.measuredHeight
        }

        binding.root.addOnLayoutChangeListener(listener)
        // Stored so onPause can remove this exact instance. Without removal, each resume would add
        // another listener.
        layoutListener = listener
    }

    override fun onPause() {
        super.onPause()

        layoutListener?.let { listener ->
            binding.root.removeOnLayoutChangeListener(listener)
        }
    }

    private fun setSubmitEnabled(isEnabled: Boolean) {
        binding.loginButton.isEnabled = isEnabled
    }

    private fun setRequesting(isRequesting: Boolean) {
        binding.username.isEnabled = !isRequesting
        binding.password.isEnabled = !isRequesting
        // INVISIBLE keeps the button's space in the layout while the spinner shows. When idle, the
        // spinner is GONE so it takes no space.
        binding.loginButton.visibility = if (isRequesting) View.INVISIBLE else View.VISIBLE
        binding.progress.visibility = if (isRequesting) View.VISIBLE else View.GONE
    }

    /**
     * Both assist callbacks ignore the address arguments and launch the prepared intent. Failures,
     * such as no app handling the intent, are logged instead of crashing the fragment.
     */
    override fun sendEmail(emailAddress: String?, subject: String?, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e : Exception) {
            Timber.e(e, "Could not launch email intent!")
        }
    }

    override fun callPhoneNumber(phoneNumber: String?, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e : Exception) {
            Timber.e(e, "Could not launch dial intent!")
        }
    }

    private fun verifyViewBounds() {
        // Returns GONE without assist text, INVISIBLE when it would crowd the login button (so it
        // still takes part in overlap measurement), and VISIBLE otherwise.
        val assistTextVis = when {
            !hasAssistText -> View.GONE
            isOverlapping(binding.loginButton, binding.assistText) -> View.INVISIBLE
            else -> View.VISIBLE
        }

        // Only changes visibility when it differs from the current value. Posting defers the
        // change until after the current layout callback; setting it inside the callback would
        // request another layout during this one.
        if (assistTextVis != binding.assistText.visibility) {
            binding.root.post { binding.assistText.visibility = assistTextVis }
        }
    }

    private fun updateShortMode() {
        val overlaps = hasAssistText && isOverlapping(binding.loginButton, binding.assistText)
        // True when the login button extends past the root's bottom edge.
        val belowBottom = binding.loginButton.bottom > binding.root.bottom

        // Either condition hides the action bar and icon. For example, a button with bottom 900 in
        // a root with bottom 850 triggers hiding even when no assist text exists.
        val shouldHideActionBar = overlaps || belowBottom
        // Posted so the action bar and icon changes, which relayout the screen, happen after the
        // current layout pass completes.
        binding.root.post {
            if (shouldHideActionBar) {
                activity?.actionBar?.hide()
            } else {
                activity?.actionBar?.show()
            }
            binding.appIcon.visibility = if (shouldHideActionBar) View.GONE else View.VISIBLE
        }
    }

    // True when the gap between the views is smaller than the bottom view's top margin
    private fun isOverlapping(topView: View, bottomView: View): Boolean {
        // For example, with the button bottom at 400, the assist text top at 420 and a top margin
        // of 24, the gap is 20. Since 20 is less than 24, the views count as overlapping.
        val gap = bottomView.top - topView.bottom
        return gap < bottomView.margins.top
    }

    companion object {

        private const val ARGS_SHORT_MODE = "BasicAuthLoginFragment.ARGS_SHORT_MODE"

        @JvmStatic
        fun newInstance(shortMode: Boolean): BasicAuthLoginFragment {
            val fragment = BasicAuthLoginFragment()
            val args = Bundle()
            args.putBoolean(ARGS_SHORT_MODE, shortMode)
            fragment.arguments = args
            return fragment
        }
    }
}
