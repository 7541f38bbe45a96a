/*
 * Shows the CCPA privacy controls as a preference screen with a tracking switch and a row that
 * opens the request page. newInstance copies the display texts from the CCPA configuration into
 * fragment arguments. onCreatePreferences reads them back, binds them to the two preferences from
 * the XML and connects their listeners. When attached to a CcpaActivity, it sets the toolbar title
 * and restores the default Up icon, and a tap on the request row asks that activity to push the
 * request page.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.utils.CustomCookieManager
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration

class CcpaControlsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    interface Host {
        fun launchRequest()
    }

    /**
     * Read from the arguments, though nothing else in this class reads it.
     */
    private var tint: Int = 0
    private lateinit var ccpaTrackingSwitch : SwitchPreference

    private var pageTitle : String = ""
    private var trackingTitle : String = ""
    private var trackingSummary : String = ""
    private var requestTitle : String = ""
    private var requestSummary : String = ""
    private lateinit var requestPref : Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before the XML is inflated, so the switch reads and writes its value in the app's
        // private shared preferences file.
        preferenceManager.sharedPreferencesName = MobileLocalNews.SHARED_PREFS_NAME
        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
        arguments?.let {
            tint = it.getInt(EXTRA_TINT)
            // Missing arguments fall back to a fixed page title and to empty texts for both
            // preferences.
            pageTitle = it.getString(EXTRA_PAGE_TITLE) ?: "Privacy Controls"
            trackingTitle = it.getString(EXTRA_TRACKING_TITLE) ?: ""
            trackingSummary = it.getString(EXTRA_TRACKING_SUMMARY) ?: ""
            requestTitle = it.getString(EXTRA_REQUEST_TITLE) ?: ""
            requestSummary = it.getString(EXTRA_REQUEST_SUMMARY) ?: ""
        }
        setPreferencesFromResource(R.xml.preference_ccpa_controls, rootKey)
        // Fails fast when the XML lacks the switch, or when the key belongs to a preference that
        // is not a SwitchPreference; the message gives the resource entry name of the key.
        ccpaTrackingSwitch = findPreference<Preference>(getString(R.string.PREFS_CCPA_CAN_TRACK)) as? SwitchPreference ?: throw IllegalStateException("Unable to find preference for ${resources.getResourceEntryName(R.string.PREFS_CCPA_CAN_TRACK)}")
        ccpaTrackingSwitch.title = trackingTitle
        ccpaTrackingSwitch.summary = trackingSummary
        // The Boolean returned by updateCookiesState becomes the listener's result, and false
        // stops the switch from saving its new value.
        ccpaTrackingSwitch.setOnPreferenceChangeListener { _, newValue -> CustomCookieManager.updateCookiesState(newValue as Boolean) }
        requestPref = findPreference(getString(R.string.PREFS_CCPA_REQUEST)) ?: throw IllegalStateException("Unable to find preference for ${resources.getResourceEntryName(R.string.PREFS_CCPA_REQUEST)}")
        requestPref.title = requestTitle
        requestPref.summary = requestSummary
        requestPref.onPreferenceClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // Covers the default preference background with the stream background color.
            setBackgroundColor(ContextCompat.getColor(context, R.color.stream_background_color))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? CcpaActivity)?.run {
            setPageTitle(pageTitle)
            // Passing 0 restores the theme's default Up icon in case an earlier page changed it.
            setBackIcon(0)
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        preference.run {
            // Only the request row is handled here; clicks on any other preference do nothing but
            // are still reported as handled.
            when(key) {
                requestPref.key -> {
                    (activity as? CcpaActivity)?.launchRequest()
                }
            }
        }

        return true
    }

    companion object {
        @JvmStatic
        val TAG: String = CcpaControlsFragment::class.java.simpleName
        private val EXTRA_PAGE_TITLE = "$TAG.EXTRA_PAGE_TITLE"
        private val EXTRA_TRACKING_TITLE = "$TAG.EXTRA_TRACKING_TITLE"
        private val EXTRA_TRACKING_SUMMARY = "$TAG.EXTRA_TRACKING_SUMMARY"
        private val EXTRA_REQUEST_TITLE = "$TAG.EXTRA_REQUEST_TITLE"
        private val EXTRA_REQUEST_SUMMARY = "$TAG.EXTRA_REQUEST_SUMMARY"
        private val EXTRA_TINT = "$TAG.EXTRA_TINT"

        @JvmStatic
        fun newInstance(ccpaConfig: CcpaConfiguration, invertTint: Int): CcpaControlsFragment {
            return CcpaControlsFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PAGE_TITLE, ccpaConfig.settingsText.controlSettingText)
                    putString(EXTRA_TRACKING_TITLE, ccpaConfig.controlsText.trackingTitle)
                    putString(EXTRA_TRACKING_SUMMARY, ccpaConfig.controlsText.trackingDescription)
                    putString(EXTRA_REQUEST_TITLE, ccpaConfig.controlsText.requestTitle)
                    putString(EXTRA_REQUEST_SUMMARY, ccpaConfig.controlsText.requestDescription)
                    putInt(EXTRA_TINT, invertTint)
                }
            }
        }
    }
}
