/*
 * Lets the user pick weather location channels, either by searching or by turning the device
 * location into a channel. onCreate builds a WeatherLocationListPresenter from the weather and
 * push modules, inflates a themed toolbar and adds a WeatherSearchFragment on a fresh start. A
 * location grant from the permission callback triggers resolveCurrentLocation, which stores the
 * detected location, looks up a channel by geo and refreshes the search fragment on the main
 * thread. Selecting or finding a channel sets RESULT_LOCATION_SELECTED for the caller, and
 * onDestroy detaches the presenter and cancels any pending lookup.
 */
package com.obdaro.android.mln.weather.location

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class ChannelSelectionActivity : LocationPermissionActivity(), WeatherLocationListFragment.Host,
        WeatherSearchFragment.OnChannelFoundListener, WeatherUnitPresenter.LocationAdder {
    /**
     * Holds the running location-to-channel lookup so onDestroy can unsubscribe it.
     */
    private var resolveLocationSub: Subscription? = null

    private lateinit var _presenter: WeatherLocationListPresenter
    override fun getPresenter(): WeatherLocationListPresenter = _presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here leaves _presenter uninitialized, which is why onDestroy checks
        // isInitialized before detaching.
        if (isFinishing || isExpiring) {
            return
        }

        // The first argument is true only when weather alerts are enabled and the device supports
        // push; the infix `and` evaluates both calls.
        _presenter = WeatherLocationListPresenter(
                MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled and
                        MobileLocalNews.getPushModule().doesDeviceSupportPush(),
                MobileLocalNews.getPushModule().pushManager,
                MobileLocalNews.getWeatherModule().state,
                ViewOptions(this),
                this)

        setContentView(R.layout.activity_channel_selection)

        val theme = MobileLocalNews.getAppThemeTinter()
        // A ViewStub inflates with its own layoutInflater, so the tinter's inflater must be set
        // before inflate() for the toolbar to pick up the theme.
        findViewById<ViewStub>(R.id.toolbar_stub).run {
            layoutInflater = theme.inflater(this@ChannelSelectionActivity)
            inflate()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Clearing the scroll flags keeps the toolbar frame pinned; if the frame's params are not
        // AppBarLayout params, the cast yields null and nothing changes.
        val params = findViewById<FrameLayout>(R.id.toolbar_frame).layoutParams as? AppBarLayout.LayoutParams
        params?.scrollFlags = 0

        // After recreation the fragment manager restores the existing search fragment, so
        // replacing it again would throw away its state.
        savedInstanceState ?: run {
            supportFragmentManager.beginTransaction().run {
                replace(R.id.search_fragment, WeatherSearchFragment.newInstance(false))
                commit()
            }
        }

        supportActionBar?.run {
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        theme.tintActivityWithWhiteBackground(this, toolbar)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (::_presenter.isInitialized) {
            _presenter.detach()
        }
        resolveLocationSub?.unsubscribe()
        resolveLocationSub = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onLocationSelected() {
        setResult(RESULT_LOCATION_SELECTED)
        finish()
    }

    override fun resolveCurrentLocation() {
        val weatherModule = MobileLocalNews.getWeatherModule()

        // The lambdas below read the activity through this CheckedWeakRef delegate instead of
        // capturing `this` directly.
        val contextRef: ChannelSelectionActivity by CheckedWeakRef(this)
        // Requests a location with a one-second argument, stores it as the detected location,
        // resolves it to a channel through searchByGeo, and delivers the result on the main thread
        // so the UI calls below may run.
        resolveLocationSub = ObservableLocationService(this).getLocation(1, TimeUnit.SECONDS)
                .doOnNext { location -> MobileLocalNews.getInstance(contextRef).setDetectedLocation(location) }
                .flatMap { location -> weatherModule.searchByGeo(location, contextRef) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ channel ->
                    weatherModule.state.setResolvedLocationChannel(channel as WeatherContentChannel)
                    // The search fragment now refreshes using the detected location stored in
                    // doOnNext.
                    refreshSearch()
                }, { e ->
                    unableToGetLocation()
                    Timber.w(e, "Failed to resolve channel from location")
                })
    }

    override fun addLocation() {
        val search = supportFragmentManager.findFragmentById(R.id.search_fragment)
                as? WeatherSearchFragment
        search?.expandSearch()
    }

    override fun onGetUserLocation() {
        val listener = this

        // Skips a second request while one for this listener is already pending.
        if (!isRequesting(listener)) {
            requestPermission(PermissionManager.Permission.LOCATION, listener)
        } else {
            Timber.e("already requesting permission")
        }
    }

    /**
     * Only the location permission is expected here; statuses other than GRANTED and DENIED are
     * ignored, and any other permission throws.
     */
    override fun onPermissionStatus(permission: PermissionManager.Permission, status: PermissionManager.Permission.Status) {
        when (permission) {
            PermissionManager.Permission.LOCATION -> {
                when (status) {
                    PermissionManager.Permission.Status.GRANTED -> {
                        // Removes the location-request tutorial card before resolving, since
                        // permission is now granted.
                        _presenter.dismissData(TutorialStreamData.REQUEST_LOCATION)
                        resolveCurrentLocation()
                    }
                    PermissionManager.Permission.Status.DENIED -> {
                        needLocationPerms()
                        refreshSearch()
                    }
                    else -> {}
                }
            }
            else ->
                throw IllegalArgumentException("Permission status was updated for an unknown permission type " + permission)
        }
    }

    /**
     * Unlike onLocationSelected, this does not finish, so the user can keep adding channels while
     * the result is already set.
     */
    override fun onChannelFound(channel: WeatherContentChannel) {
        setResult(RESULT_LOCATION_SELECTED)
        _presenter.addChannel(channel)
    }

    override fun onChannelSearchComplete() {
        //no-op
    }

    private fun unableToGetLocation() {
        Toast.makeText(this, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show()
        refreshSearch()
    }

    private fun needLocationPerms() {
        Toast.makeText(this, R.string.need_location_perms, Toast.LENGTH_SHORT).show()
        refreshSearch()
    }

    /**
     * Does nothing when no WeatherSearchFragment sits in the search container.
     */
    private fun refreshSearch() {
        val search = supportFragmentManager.findFragmentById(R.id.search_fragment)
                as? WeatherSearchFragment
        if (search != null) {
            search.refreshSearch(MobileLocalNews.getDetectedLocation())
        }
    }

    /**
     * Persists the two tutorial flags in shared preferences; if the context reference is gone,
     * both getters return false and both setters do nothing.
     */
    class ViewOptions(context: Context) : WeatherLocationListPresenter.ViewOptions {
        private val contextRef by WeakRef(context)

        private val prefs: SharedPreferences?
            get() = contextRef?.let { MobileLocalNews.getSharedPreferences(it) }

        override var shouldShowAlert: Boolean
            get() {
                return prefs?.let { Persistence.shouldShowWeatherTutorial(it) } ?: false
            }
            set(value) {
                prefs?.let { Persistence.setShowWeatherTutorial(it, value) }
            }

        override var shouldShowLocation: Boolean
            get() {
                return prefs?.let { Persistence.shouldShowLocationTutorial(it) } ?: false
            }
            set(value) {
                prefs?.let { Persistence.setShowLocationTutorial(it, value) }
            }
    }

    companion object {
        @JvmField
        val RESULT_LOCATION_SELECTED = R.id.channel_selection_activity_channel_selected

        /**
         * Builds an explicit intent for this activity; callers start it and check for
         * RESULT_LOCATION_SELECTED.
         */
        @JvmStatic 
        fun newIntent(context: Context): Intent {
            return Intent(context, ChannelSelectionActivity::class.java)
        }
    }
}
