/*
 * A fragment that puts a weather-channel search field into the options menu as a collapsible
 * action view and reports the user's choice to its host activity. In onCreate it builds an adapter
 * over the weather discovery service and loads suggestions for the detected location through a geo
 * lookup. Expanding or collapsing the menu item drives the dropdown, the soft keyboard and a
 * click-catching overlay view. Picking an item, pressing Done or collapsing calls back into the
 * activity's OnChannelFoundListener. Each new location replaces the lookup subscription, and
 * onDestroy unsubscribes the last one.
 */
package com.obdaro.android.mln.weather.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.util.RxDataUtils
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class WeatherSearchFragment : Fragment(), WeatherSearchCompleteView.OnBackListener {

    /**
     * Callbacks the host activity must implement. When a channel is picked while the search is
     * expanded, the collapse fires onChannelSearchComplete before onChannelFound is called.
     */
    interface OnChannelFoundListener : PermissionManager.OnPermissionStatusListener {
        fun onChannelFound(channel: WeatherContentChannel)
        fun onChannelSearchComplete()
        fun onGetUserLocation()
    }

    companion object {

        @JvmStatic
        val TAG: String = WeatherSearchFragment::class.java.simpleName
        @JvmStatic
        val ARG_EXPAND_ON_START: String = "$TAG.ARG_EXPAND_ON_START"

        @JvmStatic
        fun newInstance(expandOnStart: Boolean): WeatherSearchFragment {
            // The flag goes into the arguments bundle rather than a field, so it is still there
            // when the fragment is recreated from saved state.
            return WeatherSearchFragment().also {
                it.arguments = Bundle(1).apply {
                    putBoolean(ARG_EXPAND_ON_START, expandOnStart)
                }
            }
        }
    }

    /**
     * Held through the WeakRef delegate, so every call goes through ?. and is skipped when the
     * delegate yields null.
     */
    private var listener by WeakRef<OnChannelFoundListener?>(null)
    /**
     * Coordinates of the last lookup, used to skip repeat lookups for the same point.
     */
    private var detectedLocation: Location? = null
    private var expandOnStart = false

    /**
     * Root view returned from onCreateView. It is shown only while the search is expanded, and
     * tapping it collapses the search.
     */
    private var clickout: View? = null
    private var searchView: WeatherSearchCompleteView? = null
    private var iconDrawable: Drawable? = null
    private var menuItem: MenuItem? = null

    private var discovery: WeatherChannelDiscovery? = null
    private var adapter: WeatherSearchAdapter? = null
    private var defaultChannelSubscription: Subscription? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fails with IllegalStateException if the host activity does not implement
        // OnChannelFoundListener.
        listener = requireActivity() as? OnChannelFoundListener
                ?: error("Activities that use $TAG must implement OnChannelFoundListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // discovery must be set before refreshLocationSuggestions, because the lookup runs through
        // discovery?.run and does nothing while it is null.
        discovery = MobileLocalNews.getWeatherModule().discovery
        adapter = WeatherSearchAdapter(discovery)
        val detectedLocation = MobileLocalNews.getDetectedLocation()
        refreshLocationSuggestions(detectedLocation)

        expandOnStart = arguments?.getBoolean(ARG_EXPAND_ON_START, false) ?: false

        // Needed for onCreateOptionsMenu to be called, which is where searchView becomes the menu
        // item's action view.
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending lookup so its callback cannot update the adapter after destruction.
        defaultChannelSubscription?.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val globalTinter = MobileLocalNews.getAppThemeTinter()
        val themedInflater = globalTinter.inflater(inflater.context)

        // Inflated with the themed inflater and not added to the returned view tree. It is
        // attached as the menu item's action view instead.
        searchView = themedInflater.inflate(R.layout.weather_channel_search_layout, container, false) as WeatherSearchCompleteView
        searchView?.apply {
            setAdapter(this@WeatherSearchFragment.adapter)
            setOnBackListener(this@WeatherSearchFragment)
            // UserLocationChannel extends WeatherContentChannel, so it has to be matched first or
            // the "Find Nearby" entry would be reported as a real channel.
            setOnItemClickListener { parent, _, position, _ ->
                when (val item = parent.adapter.getItem(position)) {
                    is UserLocationChannel -> {
                        getUserLocation()
                    }
                    is WeatherContentChannel -> {
                        setChannelFound(item)
                    }
                    else -> {
                        Timber.e("Item at position %d is %s", position, item.javaClass.simpleName)
                    }
                }
            }

            setOnEditorActionListener { textView, actionId, event ->
                when {
                    // Handles the Done action and a hardware Enter, which arrives as IME_NULL.
                    // Only the ACTION_DOWN half of Enter is consumed.
                    actionId == EditorInfo.IME_ACTION_DONE || (event?.action == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL) -> {
                        val text = textView.text
                        when {
                            text.isNullOrEmpty() -> {
                                setSearchClosed()
                            }
                            // Typing a partial name and pressing Done picks the first suggestion.
                            // Empty text or an empty list closes the search, and text equal to the
                            // "Find Nearby" label does nothing.
                            text != UserLocationChannel.instanceName -> {
                                when {
                                    searchView!!.adapter.count > 0 -> {
                                        setChannelFound(searchView!!.adapter.getItem(0) as WeatherContentChannel)
                                    }
                                    else -> {
                                        setSearchClosed()
                                    }
                                }
                            }
                        }

                        // The event is consumed on every branch, including when nothing happened.
                        true
                    }
                    else -> false
                }
            }
        }

        clickout = inflater.inflate(R.layout.fragment_channel_search, container, false)
        clickout?.setOnClickListener {
            // Collapsing runs onMenuItemActionCollapse, which also notifies the listener.
            menuItem!!.collapseActionView()
        }

        iconDrawable = ContextCompat.getDrawable(inflater.context, R.drawable.ic_add_white_24dp)
        iconDrawable?.colorFilter = globalTinter.tintFilter()

        return clickout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val detectedLocation = MobileLocalNews.getDetectedLocation()
        // Returns early when the location has not changed since the last lookup.
        refreshLocationSuggestions(detectedLocation)

        menuItem = menu.add("Search").apply {
            setIcon(iconDrawable)
            actionView = searchView
            // COLLAPSE_ACTION_VIEW keeps the item as an icon until tapped, then expands it into
            // searchView.
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

                // Computed on each access, so it is null once the fragment is detached.
                private val inputManager: InputMethodManager?
                get() = activity?.let { it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

                // Clears the text so the dropdown lists the default channels, then focuses the
                // field and shows the keyboard and overlay.
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = run {
                    searchView?.apply {
                        setText("")
                        invalidate()
                        showDropDown()
                        requestFocus()
                    }
                    inputManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    clickout!!.visibility = View.VISIBLE
                    true
                }

                // Runs for every collapse: clickout taps, onBackPressed and setChannelFound.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean = run {
                    searchView?.dismissDropDown()
                    inputManager?.hideSoftInputFromWindow(item.actionView?.windowToken, 0)
                    clickout?.visibility = View.GONE

                    setSearchClosed()

                    true
                }
            })
        }

        // Checked each time the menu is created, so a recreated menu expands again.
        if (expandOnStart) {
            menuItem?.expandActionView()
        }
    }

    fun expandSearch() {
        menuItem?.expandActionView()
    }

    fun refreshSearch(location: Location) {
        refreshLocationSuggestions(location)
        // The dropdown is only reopened when the field is on screen.
        searchView?.takeIf { it.isShown }?.showDropDown()
    }

    fun refreshLocationSuggestions(location: Location) {
        detectedLocation?.apply {
            // Exact double comparison. Two calls with (40.0, -75.0) trigger one lookup, but (40.0,
            // -75.0000001) triggers another.
            if (this.latitude == location.latitude && this.longitude == location.longitude) {
                return
            }
        }

        val settingRetriever = MobileLocalNews.getSettingRetriever()
        // orNull gives null when a setting is missing, so the equality checks below then fail.
        val defaultLatitude: Double? = settingRetriever.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE).orNull()
        val defaultLongitude: Double? = settingRetriever.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE).orNull()

        detectedLocation = location
        // Cancelling the previous lookup stops an older, slower result from overwriting
        // suggestions for the newer location.
        defaultChannelSubscription?.unsubscribe()
        defaultChannelSubscription = discovery?.run {
            // toList gathers every emitted channel into one list, delivered on the main thread,
            // which then replaces the adapter's default channels.
            lookupChannelByGeo(location.latitude, location.longitude)?.toList()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                // The "Find Nearby" entry is prepended only when the field is empty and the lookup
                // location equals the stored default coordinates exactly.
                if (searchView?.text != null && searchView!!.text!!.isEmpty() && location.latitude == defaultLatitude && location.longitude == defaultLongitude) {
                    it.add(0, UserLocationChannel.instance)
                }
                adapter?.setDefaultChannels(it)
            }, { error ->
                Timber.e(error, "Weather channel lookup by location failed")
            })
        }
    }

    private fun setChannelFound(channelFound: WeatherContentChannel) {
        // Collapsing first fires onChannelSearchComplete, and only then is onChannelFound called.
        menuItem?.collapseActionView()
        listener?.onChannelFound(channelFound)
    }

    private fun setSearchClosed() {
        listener?.onChannelSearchComplete()
    }

    private fun getUserLocation() {
        // Clears the label text that selecting the entry put into the field before asking the
        // activity for a location.
        searchView?.setText("")
        listener?.onGetUserLocation()
    }

    /**
     * Consumes the back press only while the search is expanded.
     */
    override fun onBackPressed(): Boolean = if (menuItem?.isActionViewExpanded == true) {
        menuItem?.collapseActionView()
        true
    } else {
        false
    }

    /**
     * A placeholder entry for the "Find Nearby" row, with no feed and 0.0 coordinates.
     */
    class UserLocationChannel(
            id: String,
            name: String?,
            isPushEnabled: Boolean, feed: String?, latitude: Double, longitude: Double) : WeatherContentChannel(id, name, isPushEnabled, feed, latitude, longitude) {

        companion object {

            @JvmStatic
            val instanceName = "Find Nearby"
            @JvmStatic
            val instanceId = "USER_LOCATION_ID"

            /**
             * Each access builds a new object, so code finds this entry by its type or name, not
             * by identity.
             */
            val instance: UserLocationChannel
                @JvmStatic
                get() = UserLocationChannel(instanceId, instanceName, false, null, 0.0, 0.0)
        }

    }
}
