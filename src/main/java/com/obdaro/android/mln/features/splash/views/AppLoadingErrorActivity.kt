/*
 * Shows the screen used when app loading fails, reading an error count and message from the
 * launching intent. setupView binds the views, tints the button backgrounds, status bar and icon
 * with one color, and wires the actions: retry finishes the activity, select opens the tester
 * login screen in test builds, and report opens an email chooser carrying the debug text. A long
 * press on the icon flips showingDebugErrorText, and setDebugTextState applies that flag to the
 * icon's alpha, the debug text container and the report button.
 */
package com.obdaro.android.mln.features.splash.views

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ShareCompat
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.TesterLoginActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.common.base.Preconditions
import com.ixrotor.android.mln.views.utils.AppThemeTinter

/**
 * These are intent extra keys; callers must put the count as an Int and the message as a String
 * under these names for onCreate to read them.
 */
const val kErrorCount = "error_count"
const val kErrorMessage = "error_message"

@Suppress("PrivatePropertyName")
class AppLoadingErrorActivity : AppCompatActivity() {

    /**
     * The debug text collapsible object
     */
    private lateinit var debugText: TextView
    private lateinit var debugTextContainer: View
    private lateinit var wifiIcon: ImageView
    private lateinit var retryButton: TextView
    private lateinit var selectButton: TextView
    private lateinit var reportButton: TextView
    /**
     * This starts false, so the debug text is hidden when the screen opens; only the icon long
     * press flips it.
     */
    private var showingDebugErrorText: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_app_loading_error)

        // A missing count extra falls back to 0, and a missing message leaves the debug text
        // empty.
        setupView(
            intent.getIntExtra(kErrorCount, 0),
            intent.getStringExtra(kErrorMessage)
        )
    }


    private fun setupView(errorCount: Int, errorMessage: String?) {
        val theColor = resources.getColor(R.color.tintColor)
        this.retryButton = findViewById<TextView>(R.id.retry_button)!!
        this.selectButton = findViewById<TextView>(R.id.select_app_button)!!
        this.reportButton = findViewById<TextView>(R.id.report_issue_button)!!
        this.reportButton = findViewById<TextView>(R.id.report_issue_button)!!
        this.wifiIcon = findViewById<ImageView>(R.id.wifi_icon)!!
        this.debugText = findViewById<TextView>(R.id.debug_text)!!
        this.debugTextContainer = findViewById<View>(R.id.debug_text_scroller)!!

        debugText.text = errorMessage

        (this.selectButton.background as GradientDrawable).setColor(theColor)
        (this.retryButton.background as GradientDrawable).setColor(theColor)
        (this.reportButton.background as GradientDrawable).setColor(theColor)


        retryButton.setOnClickListener {
            finish()
        }

        // Starts the login screen from the application context, then finishes this activity so it
        // leaves the back stack.
        selectButton.setOnClickListener { view ->
            view.context.applicationContext.let { ctx ->
                startActivity(
                    TesterLoginActivity.newIntent(ctx)
                )
            }
            finish()
        }


        reportButton.setOnClickListener {
            Preconditions.checkNotNull(
                debugText,
                "Failed to find DebugText dialog, did the layout change?"
            )
            // The fallback address is kept when looking up the SUPPORT_EMAIL setting throws,
            // because the catch ignores the exception.
            var supportEmail: String? = "help@support.example"
            try {
                supportEmail = MobileLocalNews.getSettingRetriever().getSettingForKey("SUPPORT_EMAIL").get()
            } catch (exception: Exception) {
            }


            val errorData = debugText.text as String

            ShareCompat.IntentBuilder.from(this)
                .addEmailTo(supportEmail!!)
                .setType("message/rfc822")
                .setSubject(getString(R.string.app_start_support_title, "Example News", "v5.09.02"))
                .setText(errorData)
                .startChooser()
        }

        // toggles visibility of error text
        wifiIcon.setOnLongClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            showingDebugErrorText = !showingDebugErrorText
            setDebugTextState()
            // Returning true consumes the long press, so no click is delivered as well.
            true
        }

        // do this before possibly showing the report button
        reportButton.visibility = if (errorCount > 2) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // do this before setting the state of the debug text; the tester build offers another app
        selectButton.visibility = if (BuildConfig.TEST_MODE) View.VISIBLE else View.GONE

        setDebugTextState()
        window.statusBarColor = theColor

        // Tints the network error icon with the same color used for the buttons and status bar
        // before showing it.
        AppCompatResources
            .getDrawable(this, R.drawable.ic_network_connection_error)!!
            .let { AppThemeTinter.colorizeDrawable(it, theColor) }
            .also { wifiIcon.setImageDrawable(it) }
    }

    /**
     * When the flag is true the icon dims to 30% opacity and the debug text and report button
     * appear; when false the icon is opaque and both are gone.
     */
    private fun setDebugTextState() {
        if (this.showingDebugErrorText) {
            wifiIcon.alpha = .3f
            debugTextContainer.visibility = View.VISIBLE
            reportButton.visibility = View.VISIBLE
        } else {
            this.wifiIcon.alpha = 1f
            debugTextContainer.visibility = View.GONE
            reportButton.visibility = View.GONE
        }
    }
}
