/*
 * Builds and maintains a two-column tile home screen. All categories are shown as half-width
 * pairs, with a native box ad, weather and a subscription carousel inserted after the first four
 * tiles, and alert cells added at the top when asked. onCreateView connects the RecyclerView,
 * adapter and alert cells, and onViewCreated sets up the span lookup and builds contentList. Here
 * the list, subscriptionPos and the span lookup move together: insertItemAt and removeItemAt edit
 * the list and its spans as one step, and insertItemAt also shifts subscriptionPos.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.usecases.GetWeatherUriUseCase
import com.obdaro.android.mln.features.homescreen.viewmodel.HomeScreenViewModel
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerData
import com.obdaro.android.mln.features.homescreen.views.utils.kMaxColumns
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
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.ixrotor.android.mln.streams.util.CustomSpanSizeLookup
import kotlin.math.roundToInt

/**
 * onCreateView registers it as the view model's refreshAlertsListener.
 */
class TilesFragment : Fragment(), RefreshAlertsListener {
    private val viewModel: HomeScreenViewModel by activityViewModels()

    /**
     * lateinit and assigned in createAdapter, so refreshAlerts throws
     * UninitializedPropertyAccessException if it runs first.
     */
    private lateinit var refreshAlertsBus: RxBus<String>

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: PreparingStreamDataAdapter
    private lateinit var streamDataRemover: StreamData.Remover
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData

    private lateinit var contentList: MutableList<StreamData>
    /**
     * Index of the subscription carousel or of its slot, with its divider at subscriptionPos + 1.
     */
    private var subscriptionPos: Int = 0
    /**
     * Built in onViewCreated before the list, because building the list can already add span
     * entries.
     */
    private lateinit var customSpanSizeLookup: CustomSpanSizeLookup
    private lateinit var scrollObserver: RecyclerView.AdapterDataObserver

    /**
     * Compile-time constants, so the ids are "TilesFragment.LIVE_TILE_ALERT_ID" and
     * "TilesFragment.CONTENT_ALERT_ID".
     */
    companion object {
        private const val kTag = "TilesFragment"
        private const val kLiveTileAlertId: String = "$kTag.LIVE_TILE_ALERT_ID"
        private const val kContentAlertId: String = "$kTag.CONTENT_ALERT_ID"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tiles, container, false)
        recyclerView = view.findViewById(R.id.fragment_tiles_recycler_view)
        layoutManager = GridLayoutManager(requireContext(), kMaxColumns)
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
        // Must follow createAdapter, which creates the bus carrying this refresh to both alert
        // extensions.
        refreshAlerts()

        // Both alert cells get this remover, so a cell removing itself goes through removeData.
        streamDataRemover = StreamData.Remover { data -> removeData(data) }

        contentAlertData =
            ContentAlertStreamData(
                streamDataRemover,
                kContentAlertId,
                MlnJumpUri(SubcategoryType.PUSH),
            )
        liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
        return view
    }

    /**
     * Removes the first match along with its span entry, then pushes a new copy even if nothing
     * matched.
     */
    private fun removeData(data: StreamData) {
        val index = contentList.indexOf(data)
        if (index >= 0) {
            removeItemAt(index)
            // For example, removing index 0 while subscriptionPos is 9 leaves it at 8.
            if (index < subscriptionPos) subscriptionPos--
        }
        adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        customSpanSizeLookup = CustomSpanSizeLookup(kMaxColumns, adapter)
        layoutManager.spanSizeLookup = customSpanSizeLookup
        // The span lookup must be set before this call, since addSubscriptionSection inside it
        // adds span entries.
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
    }

    override fun onStart() {
        super.onStart()
        // setAdapter and the observer registration pair with clear and unregister in onStop.
        customSpanSizeLookup.setAdapter(adapter)
        adapter.registerAdapterDataObserver(scrollObserver)
        // cells are bound again, so their presenters show what changed while another screen was on
        // top, such as the weather tile's location and units
        adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        customSpanSizeLookup.clear()
        adapter.unregisterAdapterDataObserver(scrollObserver)
        adapter.clearHooks()
    }

    private fun generateContentList(): MutableList<StreamData> {
        val categoryList = viewModel.categoryList
        val rebuildList = ArrayList<StreamData>()
        // With no categories nothing else is added and the subscription observer is never
        // registered.
        if (categoryList.isEmpty()) {
            return rebuildList
        }
        getContentData(rebuildList, categoryList)

        // Unlike the ad and weather sections, this top-margin divider is always added, at index 4,
        // after the first four category tiles.
        addDivider(rebuildList, kFirstDivider, true)

        // add front page box ad
        var weatherPos = 5
        // Without an ad, weather stays at 5, right after the divider. With one, the ad and its
        // divider take 5 and 6, so weather moves to 7.
        val newsPaperBoxAd = MobileLocalNews.getAdModule().frontPageNativeAd
        val nativeBoxAd = Optional.fromNullable(newsPaperBoxAd)
        if (configureAds(nativeBoxAd, rebuildList)) {
            weatherPos = 7
        }

        // add weather
        val showWeather = viewModel.getWeatherVisibility(requireContext())
        // The returned next free slot becomes the carousel slot. With an ad and weather, weather
        // is at 7, its divider at 8, and subscriptionPos is 9.
        this.subscriptionPos = configureWeather(
            showWeather,
            GetWeatherUriUseCase.getCurrentWeatherUri(categoryList),
            rebuildList,
            weatherPos,
        )

        // add subscriptions inline content
        viewModel.getSubscriptionData(requireContext())?.let {
            // An empty carousel is skipped, but subscriptionPos is still set so a later update can
            // insert there.
            if (it.dataList.isNotEmpty()) {
                addSubscriptionSection(it, rebuildList)
            }
        }


        // Later values rebuild the carousel through updateSubscriptionsSection. The observer is
        // bound to viewLifecycleOwner.
        viewModel.subscriptionsData.observe(viewLifecycleOwner) { subscriptionData ->
            updateSubscriptionsSection(subscriptionData)
        }

        return rebuildList
    }


    /**
     * Puts the ad at kAdsPosition and a plain divider at 6 under it, and returns whether it did.
     */
    private fun configureAds(nativeBoxAd: Optional<AdResponse.Stream>, buildList: ArrayList<StreamData>) : Boolean {
        if (nativeBoxAd.isPresent) {
            val adData = nativeBoxAd.get().getStreamData(true)
            buildList.insertOrAppend(adData, kAdsPosition)
            addDivider(buildList, 6, false)
            return true
        }
        return false
    }

    /**
     * Every divider is wide. With hasTopMargin it gets the card top-margin dimension rounded to
     * whole pixels, otherwise 0.
     */
    private fun addDivider(buildList: MutableList<StreamData>, position: Int, hasTopMargin: Boolean) {
        val topMargin = if (hasTopMargin) resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt() else 0
        val dividerData = HomeScreenDividerData(true, topMargin)
        buildList.insertOrAppend(dividerData, position)
    }

    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        // Only the first ScrollableData in the list is treated as the shown carousel.
        val existingSubsData = contentList.filterIsInstance<ScrollableData>().firstOrNull()
        // This is the visibility flag: when false, any shown carousel is removed and not replaced.
        val shouldRefreshSubscriptions = viewModel.refreshSubscriptionVisibility(requireContext())
        if ((existingSubsData == null && subscriptionData == null)
            || (subscriptionData != null && subscriptionData == existingSubsData && shouldRefreshSubscriptions)) {
            // Nothing to do: no subscriptions at all, or the shown ones are unchanged and still visible
            return
        }
        // Re-reading the index puts the replacement where the old carousel was, even after alert
        // insertions above it.
        existingSubsData?.let {
            subscriptionPos = contentList.indexOf(it)
            removeSubscriptionSection()
        }

        // If we have subscriptions data, insert into list, generate divider, update span layout
        subscriptionData?.let {
            // Only a visible section is re-added. Otherwise the old carousel stays removed.
            if (shouldRefreshSubscriptions) {
                addSubscriptionSection(it, contentList)
            }
        }

        adapter.setData(contentList)
        adapter.notifyDataSetChanged()
    }

    private fun addSubscriptionSection(
        subscriptionData: ScrollableData,
        list: MutableList<StreamData>
    ) {
        // Both cells get full-width span entries at the same indices they take in the list.
        list.insertOrAppend(subscriptionData, subscriptionPos)
        addDivider(list, subscriptionPos + 1, false)

        customSpanSizeLookup.addSpanAt(subscriptionPos, true)
        customSpanSizeLookup.addSpanAt(subscriptionPos + 1, true)
    }

    /**
     * Removing the higher index first keeps subscriptionPos valid for the second removal.
     */
    private fun removeSubscriptionSection() {
        // Remove subscriptions carousel and its divider
        contentList.removeAt(subscriptionPos + 1)
        contentList.removeAt(subscriptionPos)

        // Update span layout to account for result of removing two layout elements
        customSpanSizeLookup.removeSpanAt(subscriptionPos + 1)
        customSpanSizeLookup.removeSpanAt(subscriptionPos)
    }

    /**
     * Keeps the span lookup in step with the list for a single removal.
     */
    private fun removeItemAt(index: Int) {
        contentList.removeAt(index)
        customSpanSizeLookup.removeSpanAt(index)
    }

    /**
     * Keeps the span lookup in step with the list for a single insert.
     */
    private fun insertItemAt(index: Int, data: StreamData) {
        contentList.add(index, data)
        customSpanSizeLookup.addSpanAt(index, true)
        // An insert at or above the slot pushes the carousel down one. For example, inserting at 0
        // while subscriptionPos is 9 makes it 10.
        if (index <= subscriptionPos) subscriptionPos++
    }

    /**
     * Returns weatherPos when weather is hidden. Otherwise it places weather at weatherPos and a
     * divider under it, then returns weatherPos + 2.
     */
    private fun configureWeather(showWeather: Boolean, wxUri: MlnUri?, buildList: MutableList<StreamData>, weatherPos: Int): Int {
        if (!showWeather) return weatherPos
        // create weather
        val wxData = WeatherStreamData(wxUri, null, null)
        buildList.insertOrAppend(wxData, weatherPos)
        addDivider(buildList, weatherPos + 1, false)
        return weatherPos + 2
    }

    /**
     * Also creates refreshAlertsBus, whose observable feeds both alert extensions. Throws
     * IllegalStateException when the fragment has no context yet.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settings = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val pushService =
            ContentAlertService(
                contentRetriever,
                pushModule.pushManager,
                true,
            )
        // A missing setting becomes null, which AppAlertService receives as is.
        val liveTileUrl = settings.getSettingForKey("LIVE_TILE_URL").orNull()
        val liveTileService = AppAlertService(MobileLocalNews.getNetworkService(), liveTileUrl)
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val context: Context =
            context ?: throw IllegalStateException(
                "Unable to create adapter for home screen if not already attached to activity",
            )
        val prefs = MobileLocalNews.getSharedPreferences(context)
        val builder = StreamExtensionBuilder()
        return PreparingStreamDataAdapter(
            builder
                .categoryTile()
                .scrollableCell()
                .contentAlert(pushService, refreshAlertsBus.asObservable(), prefs)
                .liveTileAlert(liveTileService, refreshAlertsBus.asObservable())
                .weatherTile(weatherModule, pushModule.pushManager.weatherManager)
                .newsList(contentRetriever)
                .homescreenBoxAd()
                .homeScreenDivider()
                .createExtensions(),
        )
    }

    /**
     * Sends a refresh to both alert extensions through the bus.
     */
    override fun refreshAlerts() {
        refreshAlertsBus.send("refresh")
    }

    /**
     * Needs contentList and the span lookup from onViewCreated. Each alert cell is added at most
     * once, at 0 and then 1, through insertItemAt, which also shifts the spans and
     * subscriptionPos.
     */
    override fun insertAlerts() {
        var adapterNeedsRefresh = false
        if (!contentList.contains(contentAlertData)) {
            adapterNeedsRefresh = true
            insertItemAt(0, contentAlertData)
        }
        if (!contentList.contains(liveTileAlertData)) {
            adapterNeedsRefresh = true
            insertItemAt(1, liveTileAlertData)
        }
        if (adapterNeedsRefresh) {
            adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every tile but the last is half width, with placement alternating 1, 2 from index 0. The
     * caller guarantees a non-empty list, since last() throws on an empty one.
     */
    private fun getContentData(result: ArrayList<StreamData>, categories: List<Category>) {
        val activity: Activity = requireActivity()
        val screenWidth = getScreenWidth(activity)
        val startingWidth = screenWidth / 2
        // With one category the range is 0..-1 and stays empty, so only the last-tile step runs.
        for (i: Int in 0..categories.size - 2) {
            result.add(
                CategoryTileData
                    .fromCategory(
                        categories[i],
                        startingWidth,
                        false,
                        if (i % 2 == 0) 1 else 2,
                    ),
            )
        }
        // An odd last tile spans the full width
        val isListEven = (categories.size % 2) == 0
        // The full width is rebuilt from the half, so a 1081 px screen gives 540 per half and 1080
        // for a full last tile.
        val lastWidth = if (isListEven) startingWidth else startingWidth * 2
        // With an even count the last tile completes a pair as placement 2. For example, 4
        // categories give 1, 2, 1, 2, while 5 give 1, 2, 1, 2 and then full.
        val lastPlacement = if (isListEven) 2 else 0
        result.add(
            CategoryTileData.fromCategory(categories.last(), lastWidth, !isListEven, lastPlacement),
        )
    }

    /**
     * On API 30 and above, uses the window bounds minus the left and right system bar insets,
     * ignoring visibility. Earlier versions use the default display's widthPixels.
     */
    private fun getScreenWidth(activity: Activity): Int {
        val width: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets =
                windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            width =
                windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
        }
        return width
    }
}

/**
 * The ad goes right after the top divider at kFirstDivider, which follows the first four category
 * tiles.
 */
private const val kAdsPosition = 5

private const val kFirstDivider = 4
