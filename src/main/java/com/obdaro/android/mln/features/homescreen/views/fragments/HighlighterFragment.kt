/*
 * Builds and maintains the home screen list for a two-column grid. onCreateView connects a
 * RecyclerView to a PreparingStreamDataAdapter configured with extensions for category tiles,
 * alerts, weather, a native box ad, a scrollable subscription cell and dividers. onViewCreated
 * then builds contentList once and gives the adapter an immutable copy. From then on, contentList
 * and subscriptionPos are shared state. Alert insertion, data removal and subscription updates
 * each edit the list in place, adjust subscriptionPos, and push the list to the adapter again.
 * onStart and onStop pair the observer and span lookup setup with its teardown.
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
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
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
 * onCreateView registers it as the view model's refreshAlertsListener, so the view model can call
 * refreshAlerts and insertAlerts on it.
 */
class HighlighterFragment : Fragment(), RefreshAlertsListener {

    private val viewModel: HomeScreenViewModel by activityViewModels()

    /**
     * createAdapter creates this bus and refreshAlerts reads it with !!, so refreshAlerts must not
     * run before the adapter is built.
     */
    private var refreshAlertsBus: RxBus<String>? = null
    /**
     * Assigned in onViewCreated. Every later edit goes through this list and reaches the adapter
     * through setData.
     */
    private lateinit var contentList: MutableList<StreamData>

    private lateinit var adapter: PreparingStreamDataAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Index of the subscription carousel, or of the slot it would take, with its divider at
     * subscriptionPos + 1. Each removal above it decrements it and each alert inserted at the top
     * increments it.
     */
    private var subscriptionPos = 0

    /**
     * Created in onViewCreated and set on the layout manager. updateSubscriptionsSection adds and
     * removes span entries at the same indices as its list edits.
     */
    private lateinit var customSpanSizeLookup: CustomSpanSizeLookup
    private lateinit var scrollObserver: AdapterDataObserver
    private lateinit var streamDataRemover: StreamData.Remover
    private val kTag = HighlighterFragment::class.java.simpleName

    /**
     * Both ids are prefixed with the class's simple name, so they read like
     * "HighlighterFragment.CONTENT_ALERT_ID".
     */
    private val kLiveTileAlertId = "$kTag.LIVE_TILE_ALERT_ID"
    private val kContentAlertId = "$kTag.CONTENT_ALERT_ID"

    /**
     * Never reassigned in this class; only passed to the ad's getStreamData.
     */
    private var useWideScreenLayout = true

    /**
     * Built once per view in onCreateView. insertAlerts checks contains before adding, so each
     * alert cell appears in the list at most once.
     */
    private lateinit var contentAlertData: ContentAlertStreamData

    private lateinit var liveTileAlertData: LiveTileStreamData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_featured_stories, container, false)
        recyclerView = view.findViewById(R.id.featured_list_recycler_view)
        layoutManager = GridLayoutManager(requireContext(), kMaxColumns)
        // When items are inserted exactly at the first visible position, for example an alert at 0
        // while the top is on screen, this scrolls to that position so the new item shows instead
        // of the item it pushed down.
        scrollObserver = object : AdapterDataObserver() {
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
        // Must come after createAdapter, which creates the bus. It sends a refresh to the
        // observables given to the contentAlert and liveTileAlert extensions.
        refreshAlerts()
        // Both alert cells receive this remover, so a cell that removes itself goes through
        // removeData.
        streamDataRemover = StreamData.Remover { data: StreamData -> removeData(data) }
        contentAlertData = ContentAlertStreamData(streamDataRemover, kContentAlertId, MlnJumpUri(SubcategoryType.PUSH))
        liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
        return view
    }

    /**
     * Finds the cell with indexOf, which returns the first match, and pushes a fresh copy to the
     * adapter even when nothing matched.
     */
    private fun removeData(data: StreamData) {
        val index = contentList.indexOf(data)
        if (index >= 0) {
            contentList.removeAt(index)
            // Removing an item above the slot moves the slot up by one. For example, removing
            // index 0 while subscriptionPos is 8 leaves it at 7.
            if (index < subscriptionPos) subscriptionPos--
        }
        // The adapter gets a Guava immutable copy, so later in-place edits to contentList do not
        // reach it until the next setData.
        adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the adapter, so it must come after createAdapter in onCreateView. It must also
        // exist before any subscription update edits its spans.
        customSpanSizeLookup = CustomSpanSizeLookup(kMaxColumns, adapter)
        layoutManager.spanSizeLookup = customSpanSizeLookup
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    override fun onStart() {
        super.onStart()
        customSpanSizeLookup.setAdapter(adapter)
        // Registered here and unregistered in onStop, so the scroll observer acts only while the
        // fragment is started. Likewise setAdapter here pairs with clear in onStop.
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
        val categories = viewModel.categoryList

        val buildList: ArrayList<StreamData> = arrayListOf()

        // With no categories the list stays empty. No ad, weather or subscription cells are added,
        // and the subscription observer is never registered.
        if (categories.isEmpty()) {
            return buildList
        }

        // Category tiles fill the list from index 0. Every section below is then inserted among
        // them by index.
        getContentData(buildList, categories)

        val nativeBoxAd = Optional.fromNullable(MobileLocalNews.getAdModule().frontPageNativeAd)
        var pos = configureAds(nativeBoxAd, buildList)
        // configureAds returns 6 when it placed the ad and 4 when it did not, so pos > 4 means the
        // ad is in the list.
        val hasNativeBox: Boolean = pos > 4

        //Start providing buildList at the fourth position if native ad is not present.
        val weatherVisible = viewModel.getWeatherVisibility(requireContext())
        // May be null; it is handed as is to WeatherStreamData.
        val wxUri = GetWeatherUriUseCase.getCurrentWeatherUri(categories)

        // The weather section adds its own top divider only when no ad did, since both would go at
        // index 3. With no ad, weather lands at 4 and pos becomes 6. After an ad, weather lands at
        // 6 and pos becomes 8.
        val posAfterWeather = configureWeather(weatherVisible, wxUri, buildList, pos, !hasNativeBox)
        pos = posAfterWeather
        // True when either section placed the top divider at 3. With no ad and weather hidden,
        // posAfterWeather stays 4, so this is false.
        val hasNativeBoxOrWeather = hasNativeBox || posAfterWeather > 4
        val subData = viewModel.getSubscriptionData(requireContext())

        // Set even when no subscriptions exist yet, so a later update from the observer still has
        // a slot to insert into.
        subscriptionPos = pos

        if (subData != null && subData.dataList.isNotEmpty()) {
            //If native box isn't present, the Weather section will carry the extra divider
            if (!hasNativeBoxOrWeather) {
                // Only when neither section supplied it. The result is a divider at 3, the
                // carousel at 4 and its divider at 5.
                addDivider(buildList, kFirstDividerPos)
            }
            // With an ad and weather, the carousel goes at 8 and its divider at 9.
            buildList.insertOrAppend(subData, subscriptionPos)
            addDivider(buildList, subscriptionPos + 1)
        }
        // Later values rebuild the carousel through updateSubscriptionsSection. The observer is
        // bound to viewLifecycleOwner, so it is tied to this view rather than to the fragment.
        viewModel.subscriptionsData.observe(viewLifecycleOwner, object : Observer<ScrollableData?> {
            override fun onChanged(subData: ScrollableData?) {
                updateSubscriptionsSection(subData)
            }
        })
        return buildList
    }

    /**
     * Places the ad section at indices 3 to 5: a divider with top margin, the ad, then a plain
     * divider. Returns 6, the next free slot. Without an ad it adds nothing and returns 4.
     */
    private fun configureAds(nativeBoxAd: Optional<AdResponse.Stream>, buildList: ArrayList<StreamData>): Int {
        if (!nativeBoxAd.isPresent) {
            return 4
        }
        addDivider(buildList, kFirstDividerPos, true)
        buildList.insertOrAppend(nativeBoxAd.get().getStreamData(useWideScreenLayout), kAdsPosition)
        addDivider(buildList, 5)
        return 6
    }

    /**
     * Only the first ScrollableData in the list is treated as the current carousel.
     */
    private fun updateSubscriptionsSection(subData: ScrollableData?) {
        val currentSubData = contentList.firstOrNull { it is ScrollableData } as ScrollableData?
        val subscriptionShowing = viewModel.refreshSubscriptionVisibility(requireContext())
        // Returns early in two cases, since && binds tighter than ||: there is no carousel and
        // none arriving, or the same data is already shown and should stay visible.
        if (currentSubData == null && subData == null || subData != null && subData == currentSubData && subscriptionShowing) {
            return
        }
        if (currentSubData != null) {
            // Re-reads the carousel's index so the replacement lands where the old one was, even
            // if alerts were inserted above it since the build.
            subscriptionPos = contentList.indexOf(currentSubData)
            removeSubscriptionSection()
        }
        // When visibility is off, the old carousel stays removed and nothing replaces it.
        if (subData != null && subscriptionShowing) {
            addSubscriptionSection(subData, contentList)
        }
        adapter.setData(contentList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Inserts the carousel and a plain divider below it. It records a full-width span at both
     * indices so the span lookup's entries follow the same positions as the list.
     */
    private fun addSubscriptionSection(subData: ScrollableData, buildList: MutableList<StreamData>) {
        buildList.insertOrAppend(subData, subscriptionPos)
        addDivider(buildList, subscriptionPos + 1)
        customSpanSizeLookup.addSpanAt(subscriptionPos, true)
        customSpanSizeLookup.addSpanAt(subscriptionPos + 1, true)
    }

    /**
     * Removes the divider at subscriptionPos + 1 before the carousel at subscriptionPos, so the
     * first removal does not shift the second index. Span entries are removed in the same order.
     */
    private fun removeSubscriptionSection() {
        contentList.removeAt(subscriptionPos + 1)
        contentList.removeAt(subscriptionPos)
        customSpanSizeLookup.removeSpanAt(subscriptionPos + 1)
        customSpanSizeLookup.removeSpanAt(subscriptionPos)
    }

    /**
     * Returns the next free slot. When weather is hidden it returns weatherPos unchanged.
     * Otherwise, for example with weatherPos 6, it puts weather at 6 and a divider at 7, then
     * returns 8.
     */
    private fun configureWeather(showWeather: Boolean, wxUri: MlnUri?, buildList: ArrayList<StreamData>, weatherPos: Int, isTopDividerRequired: Boolean): Int {
        if (!showWeather) {
            return weatherPos
        }
        if (isTopDividerRequired) {
            addDivider(buildList, kFirstDividerPos, true)
        }
        val weatherSectionData = WeatherStreamData(wxUri, null, null)
        buildList.insertOrAppend(weatherSectionData, weatherPos)
        addDivider(buildList, weatherPos + 1)
        return weatherPos + 2
    }

    /**
     * Besides returning the adapter, this creates refreshAlertsBus, whose observable feeds both
     * alert extensions. error() throws IllegalStateException if the fragment has no context yet.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val contentAlertService = ContentAlertService(contentRetriever, pushModule.pushManager, true)
        // orNull turns a missing setting into null, which AppAlertService receives as is.
        val liveTileUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL").orNull()
        val appAlertService = AppAlertService(MobileLocalNews.getNetworkService(), liveTileUrl)
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val context = context ?: error("Unable to create adapter for home screen if not already attached to activity")
        val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
        val extensions = StreamExtensionBuilder()
                .categoryTile()
                .scrollableCell()
                .contentAlert(contentAlertService, refreshAlertsBus!!.asObservable(), sharedPreferences)
                .liveTileAlert(appAlertService, refreshAlertsBus!!.asObservable())
                .weatherTile(weatherModule, pushModule.pushManager.weatherManager)
                .newsList(contentRetriever)
                .homescreenBoxAd()
                .homeScreenDivider()
                .createExtensions()

        return PreparingStreamDataAdapter(extensions)
    }

    /**
     * Appends one tile per category: the first at full width, then half-width tiles in pairs, and
     * a last tile that takes full width when it would otherwise be alone. The caller guarantees a
     * non-empty list, since first() throws on an empty one.
     */
    private fun getContentData(result: ArrayList<StreamData>, categories: List<Category>) {
        val activity = requireActivity()
        val width = getScreenWidth(activity)
        // Integer division, so a width of 1081 px gives 540 per half tile.
        val halfWidth = width / 2
        //add first category
        val firstCategory = categories.first()

        result.add(CategoryTileData.fromCategory(firstCategory, width, true, 0))
        if (categories.size == 1) {
            return
        }

        //add middle categories
        val end = categories.size - 1
        // Starting at i = 1, placement alternates 1, 2, 1, 2, so consecutive middle tiles pair up
        // as placement 1 then 2.
        for (i in 1 until end) {
            val rem = i % 2
            val placement = if (rem == 0) 2 else 1
            val data: StreamData = CategoryTileData.fromCategory(categories[i], halfWidth, false, placement)
            result.add(data)
        }
        //add last category
        val isSpanFull = categories.size % 2 == 0
        // After the first tile, size - 1 tiles remain, and an even size leaves the last one
        // unpaired. For example, 4 categories give full, 1, 2, full, while 5 give full, 1, 2, 1,
        // 2.
        val lastWidth = if (isSpanFull) width else halfWidth
        val lastPlacement = if (isSpanFull) 0 else 2
        result.add(CategoryTileData.fromCategory(categories.last(), lastWidth, isSpanFull, lastPlacement))
    }

    /**
     * On API 30 and above, takes the window bounds minus the left and right system bar insets,
     * measured even while the bars are hidden. For example, bounds of 2340 with a 132 px right bar
     * give 2208. Older versions read widthPixels from the default display.
     */
    private fun getScreenWidth(activity: Activity): Int {
        val width = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
        return width
    }

    /**
     * Every divider is wide. Only hasTopMargin changes it, adding the card top-margin dimension
     * rounded to whole pixels.
     */
    private fun addDivider(buildList: MutableList<StreamData>, position: Int, hasTopMargin: Boolean = false) {
        //Standard spacing between each cell
        var topPadding = 0
        if (hasTopMargin) {
            //Extra vertical spacing between side-by-side units (Native Box, Weather Tile, Dynamic Cell)
            topPadding = resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt()
        }
        val divider = HomeScreenDividerData(true, topPadding)
        buildList.insertOrAppend(divider, position)
    }

    /**
     * Throws if called before createAdapter, since the bus is read with !!.
     */
    override fun refreshAlerts() {
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Needs contentList from onViewCreated. The content alert goes at 0 and the live tile alert at
     * 1, and each insert bumps subscriptionPos so it still points at the carousel. A new copy is
     * pushed only when something was added.
     */
    override fun insertAlerts() {
        var isDataSetChanged = false
        if (!contentList.contains(contentAlertData)) {
            contentList.add(0, contentAlertData)
            subscriptionPos++
            isDataSetChanged = true
        }
        if (!contentList.contains(liveTileAlertData)) {
            contentList.add(1, liveTileAlertData)
            subscriptionPos++
            isDataSetChanged = true
        }
        if (isDataSetChanged) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }
}

/**
 * The ad sits right after the top divider at kFirstDividerPos, which follows the first three
 * category tiles.
 */
private const val kAdsPosition = 4

private const val kFirstDividerPos = 3
