/*
 * Builds and maintains a one-column home screen list. Every category becomes a full-width tile,
 * then weather and a subscription carousel are inserted after the first two tiles, and alert cells
 * are added at the top when asked. onCreateView connects the RecyclerView, adapter and alert
 * cells, and onViewCreated builds contentList and passes the adapter a copy. insertAlerts,
 * removeData and updateSubscriptionsSection share contentList and subscriptionPos. Each edits the
 * list in place and pushes it to the adapter again. No span lookup exists here, so list edits need
 * no span bookkeeping.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.usecases.GetWeatherUriUseCase
import com.obdaro.android.mln.features.homescreen.viewmodel.HomeScreenViewModel
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerData
import com.obdaro.android.mln.features.homescreen.views.utils.listeners.RefreshAlertsListener
import com.obdaro.android.mln.utils.extensions.insertOrAppend
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.android.tools.rx.RxBus
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import kotlin.math.roundToInt

/**
 * onCreateView registers it as the view model's refreshAlertsListener.
 */
class PowerStripFragment : Fragment(), RefreshAlertsListener {
    private val viewModel: HomeScreenViewModel by activityViewModels()

    /**
     * Created in createAdapter and read with !! in refreshAlerts, so the adapter must be built
     * first.
     */
    private var refreshAlertsBus: RxBus<String>? = null
    /**
     * Index of the subscription carousel or of its slot, with the divider at subscriptionPos + 1.
     * Removals above it and alert insertions at the top move it.
     */
    private var subscriptionPos = 0

    private val kTag = PowerStripFragment::class.java.simpleName
    private val kLiveTileAlertId = "$kTag.LIVE_TILE_ALERT_ID"
    private val kContentAlertId = "$kTag.CONTENT_ALERT_ID"

    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in onViewCreated and shared by every method that edits the list.
     */
    private lateinit var contentList: MutableList<StreamData>

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: PreparingStreamDataAdapter
    private lateinit var scrollObserver: RecyclerView.AdapterDataObserver
    private lateinit var streamDataRemover: StreamData.Remover
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_power_strip,
            container,
            false
        )

        recyclerView = root.findViewById(R.id.fragment_power_strip_recycler_view)

        layoutManager = GridLayoutManager(requireContext(), kPowerStripMaxColumns)

        // When items are inserted exactly at the first visible position, this scrolls there so the
        // new item is shown rather than the one it pushed down.
        scrollObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                if (layoutManager.findFirstVisibleItemPosition() == positionStart) {
                    recyclerView.scrollToPosition(positionStart)
                }
            }
        }

        recyclerView.layoutManager = layoutManager

        adapter = createAdapter()
        recyclerView.adapter = adapter

        viewModel.refreshAlertsListener = this
        // Must follow createAdapter, which creates the bus that carries this refresh to both alert
        // extensions.
        refreshAlerts()
        // Both alert cells get this remover, so a cell removing itself goes through removeData.
        streamDataRemover = StreamData.Remover { data: StreamData -> removeData(data) }

        contentAlertData = ContentAlertStreamData(
            streamDataRemover,
            kContentAlertId,
            MlnJumpUri(SubcategoryType.PUSH)
        )

        liveTileAlertData = LiveTileStreamData(
            streamDataRemover,
            kLiveTileAlertId
        )
        return root
    }

    /**
     * Finds the first match with indexOf and always pushes a new copy, even when nothing matched.
     */
    private fun removeData(data: StreamData) {
        val index = contentList.indexOf(data)
        if (index >= 0) {
            contentList.removeAt(index)
            // For example, removing index 0 while subscriptionPos is 5 leaves it at 4.
            if (index < subscriptionPos) subscriptionPos--
        }
        adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the adapter already exists when the built list is handed
        // over as an immutable copy.
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the scroll observer acts only while started.
        adapter.registerAdapterDataObserver(scrollObserver)
        // cells are bound again, so their presenters show what changed while another screen was on
        // top, such as the weather tile's location and units
        adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        adapter.unregisterAdapterDataObserver(scrollObserver)
        adapter.clearHooks()
    }

    private fun generateContentList(): MutableList<StreamData> {
        val categoryList = viewModel.categoryList
        val buildList = ArrayList<StreamData>()
        // With no categories nothing else is added and the subscription observer is never
        // registered.
        if (categoryList.isEmpty()) {
            return buildList
        }
        getContentData(buildList, categoryList)
        val showWeather = viewModel.getWeatherVisibility(
            requireContext()
        )

        // The top-margin divider always goes at index 2, after the first two category tiles,
        // whether or not weather is shown.
        addDivider(buildList, kFirstDividerPosition, true)
        val currentWeatherUri = GetWeatherUriUseCase.getCurrentWeatherUri(categoryList)
        // Returns the carousel slot: 5 when weather is shown (weather at 3, divider at 4),
        // otherwise 3, right after the divider at 2.
        subscriptionPos = configureWeather(showWeather, currentWeatherUri, buildList)

        // add subscriptions section
        var subscriptionData = viewModel.getSubscriptionData(requireContext())
        // The carousel goes at subscriptionPos with a plain divider under it. With weather, that
        // is 5 and 6.
        if (subscriptionData != null && !subscriptionData.dataList.isEmpty()) {
            buildList.insertOrAppend(subscriptionData, subscriptionPos)
            addDivider(buildList, subscriptionPos + 1, false)
        }
        // Later values rebuild the carousel through updateSubscriptionsSection. The observer is
        // bound to viewLifecycleOwner, tying it to this view.
        viewModel.subscriptionsData.observe(
            viewLifecycleOwner,
            object : Observer<ScrollableData?> {
                override fun onChanged(data: ScrollableData?) {
                    updateSubscriptionsSection(data)
                }
            })
        return buildList
    }

    /**
     * Only the first ScrollableData in the list is treated as the shown carousel.
     */
    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        val currentSubscriptionData = contentList.firstOrNull { it is ScrollableData } as ScrollableData?
        val showSubscriptions = viewModel.refreshSubscriptionVisibility(
            requireContext()
        )

        if (currentSubscriptionData == null && subscriptionData == null) {
            return
        }

        if (subscriptionData != null && subscriptionData == currentSubscriptionData && showSubscriptions) {
            // no changes necessary :)
            return
        }

        // remove any old subscriptions
        if (currentSubscriptionData != null) {
            // Re-reading the index places the replacement where the old carousel was, even after
            // alert insertions above it.
            subscriptionPos = contentList.indexOf(currentSubscriptionData)
            // remove section and divider
            contentList.removeAt(subscriptionPos)
            // Uses the same index again because the divider slid up into the carousel's old slot
            // after the first removal.
            contentList.removeAt(subscriptionPos)
        }

        // add section if necessary
        if (subscriptionData != null && showSubscriptions) {
            // When no carousel was shown before, subscriptionPos still holds the slot from the
            // build, adjusted by any alert insertions.
            contentList.insertOrAppend(subscriptionData, subscriptionPos)
            addDivider(contentList, subscriptionPos + 1, false)
        }

        adapter.setData(contentList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Places weather at kWeatherPosition with a plain divider under it, and returns where the
     * subscription carousel belongs.
     */
    private fun configureWeather(
        showWeather: Boolean,
        currentWeatherUri: MlnUri?,
        buildList: ArrayList<StreamData>
    ): Int {
        // Local value that shadows the field. The caller stores the result into the field.
        val subscriptionPos: Int
        if (showWeather) {
            val weatherStreamData = WeatherStreamData(currentWeatherUri, null, null)
            // add weather card and its divider
            subscriptionPos = 5
            buildList.insertOrAppend(weatherStreamData, kWeatherPosition)
            // Index 4 is directly under the weather cell at kWeatherPosition.
            addDivider(buildList, 4, false)
        } else {
            // subscriptions go at position 3 if no weather
            subscriptionPos = 3
        }
        return subscriptionPos
    }

    /**
     * Also creates refreshAlertsBus, whose observable feeds both alert extensions. Throws
     * IllegalStateException when the fragment has no context yet.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val contentAlertService = ContentAlertService(
            contentRetriever,
            pushModule.pushManager,
            true
        )

        // A missing setting becomes null, which AppAlertService receives as is.
        val liveTileAlertUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL")
            .orNull()
        val liveTileAlertService =
            AppAlertService(MobileLocalNews.getNetworkService(), liveTileAlertUrl)
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val context = context
            ?: throw IllegalStateException(
                "Unable to create adapter for home screen if not already attached to activity"
            )
        val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
        return PreparingStreamDataAdapter(
            StreamExtensionBuilder()
                .categoryTile()
                .scrollableCell()
                .contentAlert(
                    contentAlertService,
                    refreshAlertsBus!!.asObservable(),
                    sharedPreferences
                )
                .liveTileAlert(
                    liveTileAlertService,
                    refreshAlertsBus!!.asObservable()
                )
                .weatherTile(
                    weatherModule,
                    pushModule.pushManager.weatherManager
                )
                .newsList(contentRetriever)
                .homescreenBoxAd()
                .homeScreenDivider()
                .createExtensions()
        )
    }

    /**
     * Throws if called before createAdapter, since the bus is read with !!.
     */
    override fun refreshAlerts() {
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Needs contentList from onViewCreated. Each alert cell is added at most once, at 0 and 1, and
     * each add moves subscriptionPos down by one so it keeps pointing at the carousel.
     */
    override fun insertAlerts() {
        // insert alerts if needed
        var needsRefresh = false
        if (!contentList.contains(contentAlertData)) {
            contentList.add(0, contentAlertData)
            subscriptionPos++
            needsRefresh = true
        }
        if (!contentList.contains(liveTileAlertData)) {
            contentList.add(1, liveTileAlertData)
            subscriptionPos++
            needsRefresh = true
        }
        if (needsRefresh) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every category becomes a full-width tile with placement 0, matching the single column, in
     * the order given.
     */
    private fun getContentData(
        result: ArrayList<StreamData>,
        categories: List<Category>
    ) {
        val activity = requireActivity()
        val screenWidth = getScreenWidth(activity)
        for (c in categories) {
            result.add(CategoryTileData.fromCategory(c, screenWidth, true, 0))
        }
    }

    /**
     * On API 30 and above, uses the window bounds minus the left and right system bar insets,
     * ignoring visibility. Earlier versions use the default display's widthPixels.
     */
    private fun getScreenWidth(activity: Activity): Int {
        val screenWidth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            val insets = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            screenWidth = metrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
        }
        return screenWidth
    }

    /**
     * Every divider is wide. With hasTopMargin it also gets the card top-margin dimension rounded
     * to whole pixels, otherwise 0.
     */
    private fun addDivider(
        buildList: MutableList<StreamData>,
        position: Int,
        hasTopMargin: Boolean
    ) {
        val topMargin =
            if (hasTopMargin) resources.getDimension(R.dimen.home_screen_card_top_margin)
                .roundToInt() else 0
        buildList.insertOrAppend(
            HomeScreenDividerData(true, topMargin),
            position
        )
    }
}

/**
 * Weather goes right after the top divider at kFirstDividerPosition.
 */
private const val kWeatherPosition = 3

private const val kFirstDividerPosition = 2

/**
 * One column, so every cell takes the whole row.
 */
private const val kPowerStripMaxColumns = 1
