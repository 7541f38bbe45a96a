/*
 * Opens a weather screen for one channel, showing either a radar or a forecast fragment according
 * to the extras that newIntent puts on the launching intent. onCreate sets up the toolbar and a
 * separate title view, parses both extras, and either swaps the matching fragment into the
 * container and sets the title, or shows a toast and finishes when an extra is missing or
 * unreadable. Pressing back or the toolbar's home button closes the activity.
 */
package com.obdaro.android.mln.weather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.forecast.WeatherForecastFragment
import com.google.common.base.Optional

class WeatherFragmentActivity : CrossSubscribableActivity() {


    enum class Feature {
        RADAR,
        FORECAST
    }

    private lateinit var titleTextView: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup stops here when the activity is already finishing and isExpiring is true, so no
        // layout or fragment is attached.
        if (isFinishing && isExpiring) {
            return
        }
        setContentView(R.layout.wx_fragment_activity_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            // The built-in title is hidden because titleTextView shows the screen's title instead.
            ab.setDisplayShowTitleEnabled(false)
        }
        titleTextView = findViewById(R.id._title)

        MobileLocalNews.getAppThemeTinter().tintActivityWithWhiteBackground(this, toolbar)
        // Feature.valueOf matches names exactly and throws IllegalArgumentException otherwise, so
        // "RADAR" gives RADAR while "radar" becomes null and leads to the toast-and-finish branch.
        val featureType = try {
            intent.extras?.getString(EXTRA_FEATURE_TYPE)?.let { Feature.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
        val extraChannelId = intent.extras?.getString(EXTRA_CHANNEL_ID)

        // A fragment is shown only when both extras were read; otherwise the activity closes
        // without showing any content.
        if (featureType != null && extraChannelId != null) {
            when (featureType) {

                Feature.RADAR -> showRadar(extraChannelId)
                Feature.FORECAST -> showForecast(extraChannelId)
            }
        } else {
            Toast.makeText(this, R.string.weather_fragment_unable_to_open, Toast.LENGTH_SHORT).show()
            finish()
        }
    }


    private fun showRadar(extraChannelId: String) {
        val radarFrag = MobileLocalNews.getWeatherModule().radarProvider.newRadarFragment(extraChannelId)
        // replace removes any fragment already in the container.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, radarFrag).commit()
        titleTextView.text = getString(R.string.wx_current_radar)
    }

    private fun showForecast(extraChannelId: String) {
        val forecastFrag = WeatherForecastFragment.newInstance(Optional.fromNullable(extraChannelId))
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, forecastFrag).commit()
        titleTextView.text = getString(R.string.wx_current_conditions)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            // Home is handled the same way as back, then the call still falls through to the
            // superclass.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        private const val TAG = "WeatherFragmentActivity"

        /**
         * The keys are prefixed with TAG, giving "WeatherFragmentActivity.EXTRA_FEATURE_TYPE", so
         * they cannot collide with other extras.
         */
        private const val EXTRA_FEATURE_TYPE = TAG + ".EXTRA_FEATURE_TYPE"
        private const val EXTRA_CHANNEL_ID = TAG + ".EXTRA_CHANNEL_ID"


        /**
         * The feature is stored by its enum name, which onCreate turns back into a Feature with
         * valueOf.
         */
        fun newIntent(context: Context, feature: Feature, channelId: String): Intent {
            val intent = Intent(context, WeatherFragmentActivity::class.java)
            intent.putExtra(EXTRA_FEATURE_TYPE, feature.name)
            intent.putExtra(EXTRA_CHANNEL_ID, channelId)
            return intent
        }

    }
}
