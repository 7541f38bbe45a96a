/*
 * Builds the settings screen as a Compose view and turns each row callback into an action: system
 * notification settings, push customization, help or policy pages, the debug screen, privacy
 * controls or a feedback e-mail. onCreateView reads the push, debug and privacy flags once, passes
 * them to SettingsScreen, and keeps privacyManager and isCCPAEnabled for later clicks.
 * onViewCreated then builds the snackbar manager that the click handlers use for messages. Between
 * onStart and onStop the privacy manager's change listener forwards external opt-in changes to
 * tracking. The feedback path writes process and logcat output to a temp file on an IO thread,
 * then attaches it through a FileProvider in a share chooser, or sends the e-mail without it.
 */
package com.obdaro.android.mln.features.settings.views

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.debug.DebugActivity
import com.obdaro.android.mln.debug.DebugUtils
import com.obdaro.android.mln.features.privacymanager.PrivacyManager
import com.obdaro.android.mln.features.settings.views.composables.SettingsScreen
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Throwables
import com.ixrotor.android.mln.views.utils.SnackbarManager

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

import okio.buffer
import okio.sink
import okio.source

import rx.Observable
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

@AndroidEntryPoint(androidx.fragment.app.Fragment::class)
class ComposableSettingsFragment : Hilt_ComposableSettingsFragment() {

    /**
     * Assigned in onViewCreated, so it exists before any click handler can run, because those
     * handlers need a created view.
     */
    private lateinit var snackBarManager: SnackbarManager
    /**
     * Decides both whether the privacy row is shown and, in launchPrivacyPolicy, whether the
     * policy opens in CcpaActivity.
     */
    private var isCCPAEnabled = false
    private lateinit var privacyManager: PrivacyManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val pushModule = MobileLocalNews.getPushModule()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val customizeAlertsShouldLaunchPushUi =
            PushModule.canCustomizeAlerts(pushModule, weatherModule)
        val inDebugMode = MLNSession.getExistingInstance(requireContext()).inDebugMode()
        privacyManager = MLNSession.getExistingInstance(requireContext()).privacyManager
        // Either an external privacy provider or a live CCPA config is enough to show the privacy
        // settings row.
        isCCPAEnabled =
            privacyManager.useExternProvider || MobileLocalNews.getComplianceModule().ccpaConfig.isLive
        // The flags are handed to SettingsScreen as plain values, so later changes to them are not
        // seen until the view is created again.
        return ComposeView(requireContext()).apply {
            setContent {
                SettingsScreen(
                    customizeAlerts = customizeAlertsShouldLaunchPushUi,
                    showDebugMenu = inDebugMode,
                    showPrivacySettings = isCCPAEnabled,
                    onPushSettingsClicked = ::onPushSettingsClicked,
                    onCustomizeAlertsClicked = ::onCustomizeAlertsClicked,
                    onHelpClicked = ::onHelpClicked,
                    onDebugMenuClicked = ::onDebugMenuClicked,
                    onFeedbackClicked = ::onFeedbackClicked,
                    onPrivacySettingsClicked = ::launchPrivacyControls,
                    onPrivacyPolicyClicked = ::launchPrivacyPolicy,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The snackbar starts with empty text and is anchored to the fragment root. This one
        // instance is wrapped by the manager and reused for every message.
        val snackbar = Snackbar.make(requireView(), "", Snackbar.LENGTH_SHORT)
        snackbar.setBackgroundTint(MobileLocalNews.getAppThemeTinter().darkColor)
        snackBarManager = SnackbarManager(snackbar)
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopChangeListener in onStop, so external privacy changes arrive only while
        // the fragment is started.
        privacyManager.startChangeListener(requireActivity(), ::onExternalPrivacyChanged)
    }

    override fun onStop() {
        super.onStop()
        privacyManager.stopChangeListener(requireActivity())
    }

    private fun onExternalPrivacyChanged(externalPrivacyOptIn: Boolean) {
        // Reads the privacy manager again from the session instead of using the field.
        val privacyManager = MLNSession.getExistingInstance(requireContext()).privacyManager
        privacyManager.updateTracking(requireContext(), externalPrivacyOptIn)
    }

    private fun onPushSettingsClicked() {
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE needs API 26 (O). Older devices
        // only get a message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            snackBarManager.show(getString(R.string.settings_notifications_settings_not_supported_error))
            return
        }
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        }
        startActivity(intent)
    }

    private fun onCustomizeAlertsClicked() {
        // News alerts are preferred whenever the app supports push; weather is the fallback.
        val pushType = if (MobileLocalNews.getPushModule().doesAppSupportPush()) {
            PushType.NEWS
        } else {
            PushType.WEATHER
        }
        startActivity(PushCustomizationActivity.getLaunchIntent(requireContext(), pushType))
    }

    private fun onHelpClicked() {
        val supportUrl =
            MobileLocalNews.getSettingRetriever().getSettingForKey("SUPPORT_WEBSITE").orNull()
        if (supportUrl != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl))
            startActivity(intent)
        } else {
            snackBarManager.show("Unable to open FAQ Page. Url missing.")
        }
    }

    private fun onDebugMenuClicked() {
        startActivity(DebugActivity.newIntent(activity))
    }

    private fun onFeedbackClicked() {
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        // Falls back to a fixed address when SUPPORT_EMAIL is not configured.
        val fromSupport = settingRetriever.getSettingForKey("SUPPORT_EMAIL")
            .or("help@feedback.example")
        sendEmail(fromSupport)
    }

    private fun sendEmail(emailAddress: String) {
        val ctx = requireContext()
        // Stays visible while logs are built and is dismissed only in onSuccess.
        snackBarManager.show("Building E-mail...")
        // getExternalFilesDir returns null when shared storage is unavailable. The e-mail is then
        // sent at once without logs.
        val logFileDir = ctx.getExternalFilesDir("logs")
        if (logFileDir == null) {
            snackBarManager.show("Unable to get log files")
            sendFeedbackEmail(emailAddress, null)
            return
        }
        // An empty observable makes toSingle() fail, so the e-mail goes out without logs
        Observable.defer {
            // defer delays writeDebugLogs until subscription, so subscribeOn moves the ps and
            // logcat reads to the IO scheduler. The result is then observed on the main thread,
            // where the chooser is started.
            try {
                Observable.just(writeDebugLogs(logFileDir))
            } catch (ioe: IOException) {
                Observable.empty<File>()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toSingle()
            .subscribe(object : SingleSubscriber<File>() {
                override fun onSuccess(value: File) {
                    sendFeedbackEmail(emailAddress, value)
                    snackBarManager.dismiss()
                }

                // Also receives the error toSingle raises for the empty case, so any logging
                // failure still yields an e-mail without an attachment.
                override fun onError(error: Throwable) {
                    Timber.e(error, "Failed to get log files")
                    sendFeedbackEmail(emailAddress, null)
                }
            })
    }

    private fun sendFeedbackEmail(emailAddress: String, logfile: File? = null) {
        // The log callback can arrive after the fragment detached, so a null activity ends the
        // flow with a log entry.
        val activity = activity
        if (activity == null) {
            Timber.e("Unable to send feedback without being attached to an activity")
            return
        }
        // Separator, instruction and separator lines leave room for the user's own text above the
        // debug blob.
        val header = "\n\n${getString(R.string.email_separator)} \n" +
                "${getString(R.string.email_replace_line)} \n" +
                "${getString(R.string.email_separator)} \n\n\n"
        val body = header + DebugUtils.getDebugTextBlob(activity).toString()
        // The message/rfc822 type narrows the chooser to apps that handle e-mail.
        val emailBuilder = ShareCompat.IntentBuilder.from(activity)
            .addEmailTo(emailAddress)
            .setType("message/rfc822")
            .setSubject(
                getString(
                    R.string.email_support_title,
                    "Hometown Channel",
                    "v5.09.02"
                )
            )
            .setText(body)
        // The safe call makes the check false for a null file as well as an unreadable one, so
        // only a readable log is attached.
        if (logfile?.canRead() == true) {
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority. The file's logs directory must therefore stay covered
            // by the provider's configuration.
            val privateContentUri = FileProvider.getUriForFile(
                requireContext(),
                "com.obdaro.android.mln.MLN_2a3d6d6cc4b5e77238c1fc1bb6cdd681.fileprovider",
                logfile
            )
            emailBuilder.addStream(privateContentUri)
        }
        emailBuilder.startChooser()
    }

    @Throws(IOException::class)
    private fun writeDebugLogs(dir: File): File {
        // A failing command becomes an error text inside the file rather than aborting. Only
        // creating or writing the temp file can throw to the caller.
        val psout = try {
            val process = ProcessBuilder("ps").start()
            process.inputStream.source().buffer().readByteString().toByteArray()
                .toString(charset = Charset.defaultCharset())
        } catch (ioe: IOException) {
            "Failed to get pids.\n $ioe \n ${Throwables.getStackTraceAsString(ioe)}"
        }
        val logcatout = try {
            // ProcessBuilder takes arguments rather than a shell line, hence the split. The -d
            // flag dumps the log and exits, so reading the stream ends, and -b all includes every
            // buffer.
            val process = ProcessBuilder("logcat -d -v threadtime -b all".split(" ")).start()
            process.inputStream.source().buffer().readByteString().toByteArray()
                .toString(charset = Charset.defaultCharset())
        } catch (ioe: IOException) {
            "Failed to get logs.\n $ioe \n ${Throwables.getStackTraceAsString(ioe)}"
        }
        // Each feedback request creates a new uniquely named file in the logs directory; nothing
        // here deletes it.
        val tempFile = File.createTempFile("Feedback", ".txt", dir)
        // The buffered sink is closed after the last write, which flushes the text to the file
        // before it is returned.
        tempFile.sink().buffer().also { sink ->
            sink.writeString(
                "-----------------------------] PIDS [----------------------\n",
                Charset.defaultCharset()
            )
            sink.writeString(psout, Charset.defaultCharset())
            sink.writeString("\n\n\n", Charset.defaultCharset())
            sink.writeString(
                "-----------------------------] LOGS [----------------------\n",
                Charset.defaultCharset()
            )
            sink.writeString(logcatout, Charset.defaultCharset())
            sink.writeString("\n", Charset.defaultCharset())
        }.close()
        return tempFile
    }

    private fun launchPrivacyControls() {
        // An external provider takes precedence over the built-in CCPA controls page.
        if (privacyManager.useExternProvider) {
            launchExternalPrivacyControls()
        } else {
            launchDefaultPrivacyControls()
        }
    }

    private fun launchDefaultPrivacyControls() {
        activity?.let {
            startActivity(
                CcpaActivity.newIntent(
                    context = it,
                    openPage = CcpaActivity.CcpaPage.CONTROLS,
                    canGoBack = true,
                )
            )
        }
    }

    private fun launchExternalPrivacyControls() {
        val provider = privacyManager.privacyProvider
        // With no provider available, tapping the row does nothing.
        if (provider != null) {
            provider.showSettingsScreen(requireActivity() as AppCompatActivity)
        }
    }

    private fun launchPrivacyPolicy() {
        val policyUrl =
            MobileLocalNews.getSettingRetriever().getSettingForKey("MLN_PRIVACY_POLICY")
                .orNull()
        // The in-app CCPA policy page is used only when CCPA is enabled without an external
        // provider. It receives the configured URL, which may be null, as an override.
        if (isCCPAEnabled && !privacyManager.useExternProvider) {
            launchCCPAActivity(policyUrl)
        } else {
            loadUrl(policyUrl)
        }
    }

    private fun launchCCPAActivity(url: String?) {
        activity?.let {
            startActivity(
                CcpaActivity.newIntent(
                    context = it,
                    openPage = CcpaActivity.CcpaPage.POLICY,
                    canGoBack = true,
                    overrideUrl = url,
                )
            )
        }
    }

    private fun loadUrl(url: String? = null) {
        // A null or empty policy URL silently does nothing.
        if (!url.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            startActivity(intent)
        }
    }
}
