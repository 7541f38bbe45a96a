/*
 * Collects a user's name, email and state, plus a choice between an access request and a delete
 * request, then hands a prefilled plain-text email to whatever app the user picks. The station
 * address, the tint and the labels arrive as fragment arguments written by newInstance and are
 * read back in onCreateView, which also binds the views. Tapping send runs validateAndSend, which
 * stops at the first empty or unselected field. Otherwise it resolves an ad ID asynchronously, and
 * in the callback buildEmail assembles the message and launches a chooser. When the chooser
 * returns, onActivityResult backs out of the screen, and onDestroyView cancels any pending ad ID
 * lookup.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.user.UserID
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import kotlin.jvm.JvmStatic
import rx.Subscription

/**
 * Finds a child view of the expected type, failing with a descriptive message when it is missing
 * or of another type.
 */
private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException(
                        "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * Meant to be created through newInstance; a plain constructor leaves no arguments, so the tint
 * stays 0 and the recipient and every label stay empty.
 */
class CcpaRequestFragment : Fragment() {
    // Holds the in-flight ad ID lookup so that a new tap or a view teardown can cancel it.
    private var adIdSubscription: Subscription? = null
    // Color int for the send button background; the default 0 is fully transparent.
    private var tint: Int = 0
    private var stationEmail = ""
    private var preferenceLabel = ""
    private var accessLabel = ""
    private var deleteLabel = ""

    private lateinit var requestAccess: RadioButton
    private lateinit var requestDelete: RadioButton
    private lateinit var sendButton: Button
    private lateinit var firstName: EditText
    private lateinit var lastName: EditText
    private lateinit var email: EditText
    private lateinit var stateSelector: Spinner
    private lateinit var requestLabel: TextView
    private lateinit var requestGroup: RadioGroup

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_ccpa_request, container, false)
        // Each missing string extra falls back to an empty string rather than null.
        arguments?.let {
            tint = it.getInt(EXTRA_TINT)
            stationEmail = it.getString(EXTRA_EMAIL) ?: ""
            preferenceLabel = it.getString(EXTRA_PREFERENCE_LABEL) ?: ""
            accessLabel = it.getString(EXTRA_ACCESS_LABEL) ?: ""
            deleteLabel = it.getString(EXTRA_DELETE_LABEL) ?: ""
        }
        firstName = root.findViewOrThrow<EditText>(R.id.fname)
        lastName = root.findViewOrThrow<EditText>(R.id.lname)
        email = root.findViewOrThrow<EditText>(R.id.email)
        stateSelector = root.findViewOrThrow<Spinner>(R.id.state_selector)
        // Fills the state spinner from a resource array; the check in validateAndSend treats the
        // entry equal to the initial_us_state_item string as the unselected placeholder.
        val adapter = ArrayAdapter.createFromResource(
                stateSelector.context, R.array.us_states, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        stateSelector.adapter = adapter
        requestLabel = root.findViewOrThrow<TextView>(R.id.request_label)
        requestLabel.text = preferenceLabel
        requestGroup = root.findViewOrThrow<RadioGroup>(R.id.request_group)
        requestAccess = root.findViewOrThrow<RadioButton>(R.id.request_access)
        requestAccess.text = accessLabel
        requestDelete = root.findViewOrThrow<RadioButton>(R.id.request_delete)
        requestDelete.text = deleteLabel
        sendButton = root.findViewOrThrow<Button>(R.id.send)
        sendButton.setBackgroundColor(tint)
        sendButton.setTextColor(Color.WHITE)
        sendButton.setOnClickListener { validateAndSend() }
        return root
    }

    // Ignores the request code, the result code and the data, so the screen is closed through the
    // activity's back handling whether the user sent the email or cancelled the chooser.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.onBackPressed()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? CcpaActivity)?.setBackIcon(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps a late ad ID result from calling buildEmail after the views are
        // gone.
        adIdSubscription?.unsubscribe()
        adIdSubscription = null
    }

    private fun validateAndSend() {
        // Checks run top to bottom and only the first failure is reported; with both names empty,
        // for example, only "Missing first name" is shown.
        when {
            firstName.text.isNullOrEmpty() ->
                Toast.makeText(
                        firstName.context,
                        "Missing first name",
                        Toast.LENGTH_LONG)
                        .show()
            lastName.text.isNullOrEmpty() ->
                Toast.makeText(
                        firstName.context,
                        "Missing last name",
                        Toast.LENGTH_LONG)
                        .show()
            email.text.isNullOrEmpty() ->
                Toast.makeText(
                        firstName.context,
                        "Missing email",
                        Toast.LENGTH_LONG)
                        .show()
            // The cast relies on the spinner items being strings, which the resource array set in
            // onCreateView supplies.
            stateSelector.selectedItem as String == resources.getString(R.string.initial_us_state_item) ->
                Toast.makeText(
                        firstName.context,
                        "Must select a state",
                        Toast.LENGTH_LONG)
                        .show()
            // context is passed below to resolveId and getUUID, so a fragment with no context
            // stops here instead of making the lookup.
            context == null ->
                Toast.makeText(
                        firstName.context,
                        "Unable to get Ad ID from system. Try again in a second",
                        Toast.LENGTH_LONG)
                        .show()
            else -> {
                Toast.makeText(firstName.context, "Building email...", Toast.LENGTH_LONG).show()
                // Drops any earlier lookup so that repeated taps produce one chooser instead of
                // one per tap.
                adIdSubscription?.unsubscribe()
                // The field values and the spinner selection are read inside the callback, when
                // the ad ID arrives, not at the moment of the tap.
                adIdSubscription = UserID.resolveId(context, true)
                        .subscribe { adId: String ->
                            val sharedPreferences =
                                    MobileLocalNews.getSharedPreferences(firstName.context)
                            val analyticsId =
                                    Persistence.getAnalyticTrackingUUID(sharedPreferences)
                            val uuid = MobileLocalNews.getUUID(context)
                            buildEmail(
                                    firstName.text.toString(),
                                    lastName.text.toString(),
                                    email.text.toString(),
                                    adId,
                                    uuid,
                                    analyticsId,
                                    stateSelector.selectedItem as String)
                        }
            }
        }
    }

    private fun buildEmail(
            fname: String,
            lname: String,
            userEmail: String,
            adID: String,
            pushUUID: String,
            googleAnalyticsId: String,
            state: String) {
        // With neither radio button checked the id is -1, which falls to the else branch and
        // throws IllegalStateException.
        val typeString = when (requestGroup.checkedRadioButtonId) {
            R.id.request_access -> "request"
            R.id.request_delete -> "delete"
            else -> throw IllegalStateException("Unknown button selected")
        }

        // ACTION_SEND with EXTRA_EMAIL as a one-element array addresses the mail to the station
        // address. The raw body string starts with a newline, so the text opens with a blank line.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(stationEmail))
        i.putExtra(Intent.EXTRA_SUBJECT, "Privacy Request - Acme Mobile App")
        i.putExtra(Intent.EXTRA_TEXT,
                """
I would like to $typeString my data.

Here is my info:

Name: $fname $lname
Email: $userEmail
State: $state

Ad ID: $adID
Google Analytics ID: $googleAnalyticsId
Push UUID: $pushUUID

Additional Info: -Feel free to add any info you feel is relevant-
""")
        // Request code 1 is never checked in onActivityResult; launching for a result is what
        // makes the screen close once the chooser returns.
        startActivityForResult(
                Intent.createChooser(i, "Pick an app to send this email"),
                1
        )
    }

    companion object {
        @JvmStatic
        val TAG: String = CcpaRequestFragment::class.java.simpleName
        /**
         * Keys are prefixed with the class's simple name, as in "CcpaRequestFragment.EXTRA_TINT",
         * so that they stay apart from other extras in the bundle.
         */
        private val EXTRA_TINT = "${CcpaRequestFragment::class.java.simpleName}.EXTRA_TINT"
        private val EXTRA_EMAIL = "${CcpaRequestFragment::class.java.simpleName}.EXTRA_EMAIL"
        private val EXTRA_PREFERENCE_LABEL =
                "${CcpaRequestFragment::class.java.simpleName}.EXTRA_PREFERENCE_LABEL"
        private val EXTRA_ACCESS_LABEL =
                "${CcpaRequestFragment::class.java.simpleName}.EXTRA_ACCESS_LABEL"
        private val EXTRA_DELETE_LABEL =
                "${CcpaRequestFragment::class.java.simpleName}.EXTRA_DELETE_LABEL"

        /**
         * Copies the recipient address and the three labels from the configuration's requestText
         * into the arguments that onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(ccpaConfig: CcpaConfiguration, tint: Int) =
                CcpaRequestFragment().apply {
                    arguments = Bundle().apply {
                        putInt(EXTRA_TINT, tint)
                        putString(EXTRA_EMAIL, ccpaConfig.requestText.email)
                        putString(EXTRA_PREFERENCE_LABEL, ccpaConfig.requestText.preferenceLabel)
                        putString(EXTRA_ACCESS_LABEL, ccpaConfig.requestText.accessLabel)
                        putString(EXTRA_DELETE_LABEL, ccpaConfig.requestText.deleteLabel)
                    }
                }
    }
}
