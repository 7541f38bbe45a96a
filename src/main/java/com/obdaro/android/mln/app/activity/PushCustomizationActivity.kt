/*
 * Activity hosting the push customisation fragment for one PushType, chosen from the launch
 * intent. For weather it also takes the search fragment's callbacks: a found channel is tracked or
 * re-subscribed. A request for the user's location goes through the location permission and then a
 * location lookup that refreshes the search. The fragment is looked up again by FRAGMENT_TAG. The
 * location subscription is replaced on each request and dropped in onDestroy.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.PushCustomizationFragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager.Permission
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The push customisation screen of one push type: the news topics, or the weather locations (with
 * a location search, which reports the channel found, or asks for the user's own location, here).
 */
class PushCustomizationActivity : LocationPermissionActivity(), WeatherSearchFragment.OnChannelFoundListener {

    /**
     * The current location request, if any; replaced in resolveCurrentLocation and cancelled in
     * onDestroy.
     */
    private var locationSub: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is already finishing or isExpiring holds, the rest of setup is
        // skipped, so no layout or fragment is created.
        if (isFinishing || isExpiring) {
            return
        }
        setContentView(R.layout.wx_fragment_activity_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        MobileLocalNews.getAppThemeTinter().tintActivityWithWhiteBackground(this, toolbar)

        // A missing extra, or one that is not a PushType, falls back to NEWS.
        val pushType = intent.getSerializableExtra(EXTRA_PUSH_TYPE) as? PushType ?: PushType.NEWS
        findViewById<TextView>(R.id._title)?.text = pushType.prettyName
        // After recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = if (pushType == PushType.WEATHER) {
                PushCustomizationFragment.WeatherCustomizationFragment()
            } else {
                PushCustomizationFragment.TopicCustomizationFragment.newInstance(false)
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
                .commit()
        }
    }

    override fun onDestroy() {
        locationSub?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Null when the hosted fragment is the topic one, so the weather calls below do nothing for
     * other push types.
     */
    private val weatherFragment: PushCustomizationFragment.WeatherCustomizationFragment?
        get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
                as? PushCustomizationFragment.WeatherCustomizationFragment

    override fun onChannelFound(channel: WeatherContentChannel) {
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        // A channel not yet tracked is added, with true passed to addChannel. One already tracked
        // is only marked subscribed, so these branches never add it twice.
        if (!weatherManager.isTrackingChannel(channel.id)) {
            weatherManager.addChannel(channel, true)
        } else {
            weatherManager.setSubscribed(channel.id, true)
        }
        weatherFragment?.reloadAdapters()
        weatherFragment?.popSearch()
    }

    override fun onChannelSearchComplete() {
        //no-op
    }

    override fun onGetUserLocation() {
        // Skips a second permission request while one is still pending.
        if (!isRequesting(this)) {
            requestPermission(Permission.LOCATION, this)
        }
    }

    override fun onPermissionStatus(permission: Permission, status: Permission.Status) {
        when (status) {
            Permission.Status.GRANTED -> resolveCurrentLocation()
            Permission.Status.DENIED -> Toast.makeText(this, R.string.need_location_perms, Toast.LENGTH_SHORT).show()
            else -> {}
        }
    }

    private fun resolveCurrentLocation() {
        // Cancelling the previous request keeps only one in flight, so a late result from an
        // earlier call cannot overwrite a newer one.
        locationSub?.unsubscribe()
        // Results are moved to the main thread because both callbacks update views or show a
        // toast. The location is also stored app-wide through setDetectedLocation before the
        // search refreshes.
        locationSub = ObservableLocationService(this).getLocation(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ location ->
                MobileLocalNews.getInstance(this).setDetectedLocation(location)
                weatherFragment?.refreshSearch(location)
            }, { e ->
                Timber.w(e, "Failed to get the user's location")
                Toast.makeText(this, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show()
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes this activity rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "PushCustomizationActivity"
        private const val EXTRA_PUSH_TYPE = "$TAG.EXTRA_PUSH_TYPE"
        private const val FRAGMENT_TAG = "$TAG.FRAGMENT"

        /**
         * Launch with the PushType whose settings to edit; onCreate reads it back from
         * EXTRA_PUSH_TYPE.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, type: PushType): Intent =
            Intent(context, PushCustomizationActivity::class.java).putExtra(EXTRA_PUSH_TYPE, type)
    }
}
