/*
 * Shows a list of weather locations that can be dragged to reorder and swiped to delete, with an
 * optional tutorial card and pull-to-refresh. Views are built in onCreateView, and the adapter is
 * built in onActivityCreated. The presenter comes from the hosting activity through Host and is
 * attached only after the adapter exists. Its View callbacks then forward changes to the adapter.
 * Touch gestures reach canMove, move, canDelete and delete, which turn adapter positions into data
 * and hand that data to the presenter instead of editing the adapter themselves.
 */
package com.obdaro.android.mln.weather.location

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationViewHolder
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.kotlin.extensions.postClosure
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.streams.util.SelectedItemDecoration
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import com.ixrotor.android.mln.streams.util.StreamTouchHelper

class WeatherLocationListFragment : Fragment(),
    WeatherLocationListPresenter.View, StreamTouchHelper.Controller,
    WeatherLocationViewHolder.OnSelectedListener {
    /**
     * Activities that host this view must meet the contract of Host.
     */
    interface Host {
        /**
         * May return null. Every caller in this fragment skips its work when the presenter is
         * null.
         */
        fun getPresenter(): WeatherLocationListPresenter?
        fun resolveCurrentLocation()
        fun onLocationSelected()
    }

    /**
     * Is null while the fragment is detached. It throws if the activity does not implement Host,
     * so a wrong host fails on first use.
     */
    private val hostActivity: Host?
        private get() = when (val activity = activity) {
            null -> null
            is Host -> activity
            else -> throw IllegalStateException("Must be attached to an activity that implements the Host interface")
        }

    /**
     * Is null when there is no host or the host has no presenter, so each use below is null-safe.
     */
    private val presenter: WeatherLocationListPresenter?
        private get() {
            val host = hostActivity ?: return null
            return host.getPresenter()
        }
    /**
     * These three views are assigned in onCreateView, and adapter is assigned in
     * onActivityCreated. Reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var swipeRefreshView: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var touchHelper: StreamTouchHelper
    private lateinit var adapter: WeatherLocationAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val root = inflater.inflate(R.layout.fragment_weather_selection, container, false)
        // The cast gives null if the view is missing or has the wrong type, and error() then
        // throws with the resource entry name.
        swipeRefreshView = root.findViewById<View>(R.id.refreshLayout) as? SwipeRefreshLayout
            ?: error("Unable to find view with id " + root.resources.getResourceEntryName(R.id.refreshLayout) + " and type SwipeRefreshLayout")
        swipeRefreshView.setOnRefreshListener { refreshConditions() }
        // This local shadows the field and is copied to it once it is fully configured.
        val recyclerView = root.findViewById<View>(R.id.conditions_list) as? RecyclerView
            ?: error("Unable to find view with id " + root.resources.getResourceEntryName(R.id.conditions_list) + " and type RecyclerView")
        val ctx = recyclerView.context
        recyclerView.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        // Margins are given in dp and scaled by density. At density 2.0 they become 20 and 24
        // pixels.
        recyclerView.addItemDecoration(
            MarginItemDecoration(
                MarginItemDecoration.Spec.newSpec(10 * recyclerView.context.density),
                MarginItemDecoration.Spec.newSpec(12 * recyclerView.context.density)
            )
        )
        this.recyclerView = recyclerView

        // drag vertically to reorder, swipe horizontally to delete
        touchHelper = StreamTouchHelper.attach(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            recyclerView,
            requireContext().findDrawable(R.drawable.ic_delete_black_36dp),
            this
        )
        return root
    }

    override fun onResume() {
        super.onResume()
        // The push-enabled state is refreshed only on Android 8.0 (API 26) and later. Older
        // versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            adapter.refreshPushEnabled()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the listener, adapter and layout manager so the destroyed view hierarchy is no
        // longer referenced while the fragment itself may live on.
        swipeRefreshView.setOnRefreshListener(null)
        recyclerView.adapter = null
        recyclerView.layoutManager = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Besides Host, the activity must also implement WeatherUnitPresenter.LocationAdder, or
        // this throws.
        val host =
            activity as? WeatherUnitPresenter.LocationAdder ?: throw IllegalStateException("Hosting activity must support adding a location")
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        // create the adapter
        val extensions = StreamExtensionBuilder()
            .weatherLocationList(
                this,
                weatherModule.state,
                pushModule.pushManager.weatherManager as ChannelManager<WeatherContentChannel>,
                weatherModule.service,
                host
            )
            .tutorials(presenter)
            .createExtensions()
        // The single theme color is reused for the refresh spinner, the swipe tint, the selection
        // decoration and the item tint hook.
        val tinter = MobileLocalNews.getAppThemeTinter()
        val color = tinter.color

        with(swipeRefreshView)
        {
            setColorSchemeColors(tinter.color)
        }

        touchHelper.setTintColor(color)
        recyclerView.addItemDecoration(SelectedItemDecoration(color))
        // The adapter is created only here. View callbacks that touch it are safe only after this
        // point.
        adapter = WeatherLocationAdapter(extensions)
        adapter.addHook(StreamTintHook(color))
        recyclerView.adapter = adapter

        // give presenter a handle to us
        presenter?.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches only when the fragment is destroyed, not when its view is. It is skipped when
        // no presenter can be reached.
        presenter?.detach()
    }

    override fun canMove(position: Int): Boolean {
        // Turns the gesture's adapter position into data, and StreamDataUtils decides if that item
        // may be dragged.
        return StreamDataUtils.isMovable(adapter.getData(position))
    }

    override fun move(source: Int, target: Int) {
        val sourceData = adapter.getData(source)
        val targetData = adapter.getData(target)
        // Only forwards the two data items. The adapter is not changed here, so a null presenter
        // means nothing is forwarded.
        presenter?.moveData(sourceData, targetData)
    }

    override fun canDelete(position: Int): Boolean {
        // Only items StreamDataUtils reports as removable can be swiped away.
        return StreamDataUtils.isRouterRemovable(adapter.getData(position))
    }

    override fun delete(position: Int) {
        presenter?.removeData(adapter.getData(position))
    }

    ///////////////// OnSelectedListener
    override fun onLocationSelected() {
        val host = hostActivity ?: return

        host.onLocationSelected()
    }

    private fun refreshConditions() {
        // Hides the spinner after a fixed 1200 ms, whether or not the refresh has finished.
        adapter.refreshPresenters()
        swipeRefreshView.postClosure(1200L) { it.isRefreshing = false }
    }

    /////////////////// View
    override fun focusLocation(data: WeatherLocationStreamData) {
        val focusIndex = adapter.indexOfLocation(data)
        // indexOfLocation returns -1 when the location is absent, and then no scroll happens.
        if (focusIndex > -1) recyclerView.smoothScrollToPosition(focusIndex)
    }

    override fun setTutorial(tutorial: TutorialStreamData?) {
        // A null tutorial hides any tutorial card currently shown.
        if (tutorial != null) {
            adapter.showTutorial(tutorial)
        } else {
            adapter.hideTutorial()
        }
    }

    override fun setWeatherLocations(locations: List<WeatherLocationStreamData>) {
        adapter.setLocations(locations)
    }

    override fun moveLocations(source: WeatherLocationStreamData, onto: WeatherLocationStreamData) {
        adapter.moveLocation(source, onto)
    }

    override fun removeLocation(victim: WeatherLocationStreamData) {
        adapter.removeLocation(victim)
    }

    override fun addLocation(location: WeatherLocationStreamData) {
        adapter.appendLocation(location)
    }

    override fun updateResolvedLocation() {
        // Does nothing while the fragment is detached.
        val host = hostActivity ?: return

        host.resolveCurrentLocation()
    }
}
