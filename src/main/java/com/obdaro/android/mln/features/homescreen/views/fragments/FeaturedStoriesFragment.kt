/*
 * Builds and keeps up to date the home screen's featured stream, a grid RecyclerView fed a list of
 * StreamData rows. onCreateView sets up the adapter, whose extensions listen on an alert refresh
 * bus. onViewCreated then builds contentList from the view model's categories: a featured news
 * list, category tiles, home screen widgets, a box ad, the weather tile and a subscriptions
 * section. Most sections are followed by a divider row, and a copy of the list goes to the
 * adapter. contentList and subscriptionPos are shared state that every insert or removal must keep
 * in step, and the span lookup and scroll observer are attached in onStart and detached in onStop.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.content.SharedPreferences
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
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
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
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.ixrotor.android.mln.streams.util.CustomSpanSizeLookup
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import kotlin.math.roundToInt

/**
 * Acts as the view model's RefreshAlertsListener, so the view model can ask it to refresh alerts
 * or to insert the alert rows at the top of the stream.
 */
class FeaturedStoriesFragment : Fragment(), RefreshAlertsListener {

    private val kTag = FeaturedStoriesFragment::class.java.simpleName
    /**
     * Both ids start with the class's simple name, giving the two alert rows ids that are distinct
     * within this screen.
     */
    private val kLiveTileAlertId = "$kTag.LIVE_TILE_ALERT_ID"
    private val kContentAlertId = "$kTag.CONTENT_ALERT_ID"

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: PreparingStreamDataAdapter
    /**
     * Assigned in createAdapter; refreshAlerts dereferences it with !!, so it must not be called
     * before the adapter exists.
     */
    private var refreshAlertsBus: RxBus<String>? = null
    private lateinit var customSpanSizeLookup: CustomSpanSizeLookup

    private lateinit var streamDataRemover: StreamData.Remover
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData

    private val viewModel: HomeScreenViewModel by activityViewModels()
    private lateinit var contentList: MutableList<StreamData>
    /**
     * Index in contentList where the subscriptions row goes, with its divider right after it;
     * every insertion or removal of rows ahead of it shifts this value.
     */
    private var subscriptionPos = 0
    /**
     * Becomes 2 once a position-1 widget is placed, so a position-2 widget lands after that widget
     * and its divider.
     */
    private var slot1 = 0

    private var isAdvertisementVisible = false

    private lateinit var scrollObserver: RecyclerView.AdapterDataObserver


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_featured_stories, container, false)
        recyclerView = view.findViewById(R.id.featured_list_recycler_view)
        layoutManager = GridLayoutManager(requireContext(), kMaxColumns)

        // Fires only for range insert notifications: if rows are inserted at the first visible
        // position, the list scrolls to them so they are not pushed above the viewport.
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

        refreshAlerts()

        streamDataRemover = StreamData.Remover { remove: StreamData -> removeData(remove) }

        contentAlertData = ContentAlertStreamData(streamDataRemover, kContentAlertId, MlnJumpUri(SubcategoryType.PUSH))

        liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
        return view
    }

    /**
     * Called by alert rows through streamDataRemover. Removing a row ahead of the subscriptions
     * slot moves the slot back, e.g. subscriptionPos 6 with index 0 removed becomes 5. The adapter
     * gets a fresh copy even when the item was not found.
     */
    private fun removeData(data: StreamData) {
        val index = contentList.indexOf(data)
        if (index >= 0) {
            contentList.removeAt(index)
            if (index < subscriptionPos) subscriptionPos--
        }
        adapter.setData(ImmutableList.copyOf<StreamData>(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here because generateContentList, called next, registers spans for the
        // subscriptions section through this lookup.
        customSpanSizeLookup = CustomSpanSizeLookup(kMaxColumns, adapter)
        layoutManager.spanSizeLookup = customSpanSizeLookup

        contentList = generateContentList()
        // The adapter receives a copy, so later edits to contentList reach the screen only when a
        // list is handed over again.
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    override fun onStart() {
        super.onStart()
        // onStop clears the lookup, so the adapter is attached to it again on every start.
        customSpanSizeLookup.setAdapter(adapter)
        adapter.registerAdapterDataObserver(scrollObserver)
        // cells are bound again, so their presenters show what changed while another screen was on
        // top, such as the weather tile's location and units
        adapter.notifyDataSetChanged()
    }

    /**
     * Order matters, because each step's return value gives the next insert index: featured list,
     * tiles, widgets, ad, weather, then subscriptions. With no categories it returns an empty
     * list, and the subscriptions observer is never registered.
     */
    private fun generateContentList(): MutableList<StreamData> {
        val categoryList = viewModel.categoryList
        val localContentList = ArrayList<StreamData>()
        if (categoryList.isEmpty()) {
            return localContentList
        }
        getContentData(localContentList, categoryList)
        val prefs = MobileLocalNews.getSharedPreferences(context)
        configureHsModule(prefs, categoryList, localContentList)

        // Returns the index for the weather tile: 2 without an ad, otherwise the slot after the ad
        // and its divider.
        val weatherPosition = configureAds(
            Optional.fromNullable(
                MobileLocalNews.getAdModule().frontPageNativeAd
            ), localContentList
        )

        val showWx = viewModel.getWeatherVisibility(requireContext())
        val wxUri = GetWeatherUriUseCase.getCurrentWeatherUri(categoryList)
        // The weather step returns the next free index, which becomes the subscriptions slot.
        subscriptionPos = configureWeather(showWx, wxUri, localContentList, weatherPosition)

        val subscriptionsData = viewModel.getSubscriptionData(requireContext())
        if (subscriptionsData != null && subscriptionsData.dataList.isNotEmpty()) {
            addSubscriptionSection(subscriptionsData, localContentList)
        }
        viewModel.subscriptionsData.observe(viewLifecycleOwner) {
            updateSubscriptionsSection(it)
        }

        return localContentList
    }

    /**
     * Returns early if there is no section and no new data, or if the data is unchanged and still
     * visible. Otherwise any existing section is removed, recording its index as the slot, and is
     * added again only when there is data and it is visible. For example, the same data turned
     * invisible is removed and not re-added.
     */
    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        val existingSubsData = contentList.find { it is ScrollableData } as? ScrollableData
        val isVisible = viewModel.refreshSubscriptionVisibility(requireContext())

        when {
            (existingSubsData == null && subscriptionData == null) ||
                    ((subscriptionData != null && subscriptionData == existingSubsData) && isVisible) -> return
            existingSubsData != null -> {
                subscriptionPos = contentList.indexOf(existingSubsData)
                removeSubscriptionSection()
            }
        }

        if (subscriptionData != null && isVisible) {
            addSubscriptionSection(subscriptionData, contentList)
        }
        adapter.data = contentList
        adapter.notifyDataSetChanged()
    }

    /**
     * Inserts the data row at subscriptionPos and its divider after it, then registers both
     * indices with the span lookup, with true passed as the flag for each.
     */
    private fun addSubscriptionSection(subscriptionData: ScrollableData, localContentList: MutableList<StreamData>) {
        localContentList.insertOrAppend(subscriptionData, subscriptionPos)
        addDivider(localContentList, subscriptionPos + 1)
        customSpanSizeLookup.addSpanAt(subscriptionPos, true)
        customSpanSizeLookup.addSpanAt(subscriptionPos + 1, true)
    }

    /**
     * The divider at the higher index is removed first, so the data row's index is still valid for
     * the second removal; spans are removed in the same order.
     */
    private fun removeSubscriptionSection() {
        contentList.removeAt(subscriptionPos + 1) // Divider
        contentList.removeAt(subscriptionPos) // Data
        customSpanSizeLookup.removeSpanAt(subscriptionPos + 1)
        customSpanSizeLookup.removeSpanAt(subscriptionPos)
    }

    /**
     * Builds the chain of stream extensions that render each kind of row. Both alert extensions
     * take the bus's observable, so one send on refreshAlertsBus reaches both alert cells. Throws
     * IllegalStateException if the fragment has no context.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val cr = MobileLocalNews.getContentRetriever()
        val sr = MobileLocalNews.getSettingRetriever()
        val wxModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val alertService = ContentAlertService(cr, pushModule.pushManager, true)
        val appAlertService = AppAlertService(
            MobileLocalNews.getNetworkService(),
            sr.getSettingForKey("LIVE_TILE_URL").orNull()
        )
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val activity = context
                ?: throw IllegalStateException("Unable to create adapter for home screen if not already attached to activity")
        val prefs = MobileLocalNews.getSharedPreferences(activity)

        val extBuilder = StreamExtensionBuilder()
        val fixedScrollCellBuilder = extBuilder.categoryTile().scrollableCell()
        val extensions = fixedScrollCellBuilder.contentAlert(
            alertService,
            refreshAlertsBus!!.asObservable(),
            prefs
        ).liveTileAlert(appAlertService, refreshAlertsBus!!.asObservable())
            .weatherTile(wxModule, pushModule.pushManager.weatherManager)
            .newsList(cr)
            .homescreenBoxAd()
            .homeScreenDivider()
            .createExtensions()

        return PreparingStreamDataAdapter(extensions)
    }

    private fun getContentData(
        localContentList: ArrayList<StreamData>,
        categoryList: List<Category>
    ) {
        // The first category supplies the featured list; findFeaturedSubcat throws if it has no
        // subcategories, and without an article subcategory the first subcategory is used.
        val category = categoryList.first()
        val localFeaturedSubcat = findFeaturedSubcat(category)
        val featuredSubcat = if (localFeaturedSubcat != null) {
            localFeaturedSubcat
        } else {
            category.subcategories[0]
        }
        // Falls back to 3 when the setting is absent, giving a news list of 1 + 3 = 4 entries.
        val storyCount =
            MobileLocalNews.getSettingRetriever().getSettingForKey("FEATURED_STYLE_ARTICLE_COUNT", RxDataUtils.STRING_AS_INTEGER)
                .or(3)
        localContentList.add(
            NewsListData.fromSubcategory(category, featuredSubcat, true, 1 + storyCount)
        )

        addDivider(localContentList, localContentList.size)
        if (categoryList.size == 1) {
            return
        }

        val activity: Activity = requireActivity()
        val screenWidth = getScreenWidth(activity)
        // Covers the categories between the first and the last, with span alternating 1, 2, 1, and
        // so on. For 5 categories, indices 1, 2 and 3 get spans 1, 2 and 1.
        for (i in 1 until categoryList.lastIndex) {
            val span = if (i % 2 != 0) 1 else 2
            localContentList.add(
                CategoryTileData.fromCategory(
                    categoryList[i],
                    screenWidth / 2,
                    false,
                    span
                )
            )
        }

        // The featured category uses up one entry, so an even count leaves an odd number of tiles.
        // In that case the last tile gets the full screen width, true for the third argument and 0
        // for the fourth; with an odd count it gets half the width and 2.
        val evenNumCategory = categoryList.size % 2 == 0
        val imageWidth = if (evenNumCategory) screenWidth else screenWidth / 2
        val lastPlacement = if (evenNumCategory) 0 else 2
        localContentList.add(
            CategoryTileData.fromCategory(
                categoryList.last(),
                imageWidth,
                evenNumCategory, lastPlacement
            )
        )
    }

    /**
     * On API 30 and above, the left and right system bar insets are taken off the window bounds;
     * older versions use widthPixels of the default display.
     */
    private fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.getCurrentWindowMetrics()
            val insets = windowMetrics.getWindowInsets()
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.getBounds().width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    /**
     * Returns the first subcategory of type ARTICLE_STREAM or ARTICLE, or null if there is none;
     * throws IllegalArgumentException for an empty list.
     */
    private fun findFeaturedSubcat(category: Category): Subcategory? {
        val categories = category.subcategories
        Preconditions.checkArgument(categories.isNotEmpty(), "Category must have at least one subcategory")
        val filter = Subcategories.getTypeFilter(SubcategoryType.ARTICLE_STREAM, SubcategoryType.ARTICLE)
        return FluentIterable.from(categories).filter(RxDataUtils.filterAsPredicate(filter)).first().orNull()
    }

    private fun configureHsModule(
        prefs: SharedPreferences,
        categoryList: List<Category>,
        localContentList: ArrayList<StreamData>
    ) {
        val hsModule = MobileLocalNews.getHomescreenModule()
        // Only the first configured page is used, and only if it is live or hidden content is
        // turned on in prefs.
        if (hsModule.config.pages.isEmpty()) {
            return
        }
        val hsPage = hsModule.config.pages[0]
        val showHiddenContent = Persistence.shouldShowHiddenContent(prefs)
        if (!hsPage.live && !showHiddenContent) {
            return
        }
        val localWidgets = hsPage.widgets
        // Sorting by position handles slot 1 before slot 2, so slot1 is already set when slot 2's
        // index is computed.
        for (widget in localWidgets.sortedBy { it.position }) {
            val widgetData = getWidgetData(widget, categoryList, showHiddenContent)
            if (widgetData != null) {
                val widgetPosition = getPositionForWidget(widget, categoryList.size)
                if (widgetPosition >= 0) {
                    localContentList.insertOrAppend(widgetData, widgetPosition)
                    addDivider(localContentList, widgetPosition + 1)
                }
            }
        }
    }

    private fun getWidgetData(
        widget: Widget,
        categories: List<Category>,
        showHiddenContent: Boolean
    ): StreamData? {
        // Only slots 1 and 2 can produce a row; widgets with any other position are dropped here.
        if (widget.position != 1 && widget.position != 2) {
            return null
        }
        val navUri = MlnNavUri.parseUri(widget.contentUri)

        val catFilter = navUri.categoryFilter
        val subFilter = navUri.subcategoryFilter
        if (catFilter == null || subFilter == null) {
            return null
        }

        // Uses the first category and the first subcategory that pass the URI's filters; no match
        // drops the widget.
        val category = categories.firstOrNull { catFilter.call(it) } ?: return null
        val subcategory = category.subcategories?.firstOrNull { subFilter.call(it) } ?: return null

        // Showing hidden content lets a widget through even when it, its category or its
        // subcategory is not live.
        if (!showHiddenContent && !(category.isLive && subcategory.isLive && widget.live)) {
            return null
        }

        // Only news list widgets produce stream data; other widget kinds yield null.
        if (widget is Widget.NewsListWidget) {
            return NewsListData.fromSubcategoryAndWidget(subcategory, widget)
        }
        return null
    }

    /**
     * Slot 1 maps to index 2, and slot 2 to index 4 when slot 1 was filled (after the slot-1 row
     * and its divider), or to 2 when it was not.
     */
    private fun getPositionForWidget(widget: Widget, numCategories: Int): Int {
        return when (widget.position) {
            1 -> {
                slot1 = 2
                2
            }
            2 -> 2 + slot1
            else -> -1
        }
    }

    /**
     * A wide ad goes at index 2 and any other ad at 3, with a divider after it. A non-wide ad at 3
     * puts its divider at 4 and returns 5 for the weather tile.
     */
    private fun configureAds(
        nativeBoxAd: Optional<AdResponse.Stream>,
        localContentList: ArrayList<StreamData>
    ): Int {
        if (!nativeBoxAd.isPresent) {
            return 2
        }
        isAdvertisementVisible = true
        var boxInsertPosition = 3
        val boxAd = getFrontPageAd(nativeBoxAd.get())
        if (StreamDataUtils.isWide(boxAd)) {
            boxInsertPosition = 2
        }
        localContentList.insertOrAppend(boxAd, boxInsertPosition)
        addDivider(localContentList, boxInsertPosition + 1)
        return boxInsertPosition + 2
    }

    /**
     * Throws NullPointerException for a null response before asking it for its stream data.
     */
    private fun getFrontPageAd(nativeBoxAd: AdResponse.Stream): StreamData {
        Preconditions.checkNotNull(nativeBoxAd)
        return nativeBoxAd.getStreamData(true)
    }

    /**
     * When weather is hidden the given index is returned unchanged, so the subscriptions section
     * takes the weather's place.
     */
    private fun configureWeather(
        showWx: Boolean,
        wxUri: MlnUri?,
        localContentList: ArrayList<StreamData>,
        weatherPosition: Int
    ): Int {
        if (!showWx) {
            return weatherPosition
        }
        val wxData = WeatherStreamData(wxUri, null, null)
        localContentList.insertOrAppend(wxData, weatherPosition)
        addDivider(localContentList, weatherPosition + 1)
        return weatherPosition + 2
    }

    /**
     * Each alert extension subscribed to this bus in createAdapter receives the message.
     */
    override fun refreshAlerts() {
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Puts the content alert at index 0 and the live tile alert at index 1, moving the
     * subscriptions slot forward once for each row added. The adapter is updated only if something
     * was added.
     */
    override fun insertAlerts() {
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
            adapter.data = (ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    private fun addDivider(
        localContentList: MutableList<StreamData>,
        position: Int,
        hasTopMargin: Boolean = false
    ) {
        // The margin is 0 unless hasTopMargin is set, in which case the dimension resource is
        // rounded to whole pixels.
        val margin = if (hasTopMargin) resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt() else 0
        localContentList.insertOrAppend(
            HomeScreenDividerData(true, margin),
            position
        )
    }

    /**
     * Undoes what onStart attached: the span lookup is cleared and the scroll observer removed,
     * and clearHooks is called on the adapter.
     */
    override fun onStop() {
        super.onStop()

        customSpanSizeLookup.clear()
        adapter.unregisterAdapterDataObserver(scrollObserver)
        adapter.clearHooks()
    }
}

private const val kAdsPosition = 2

private const val kFirstDivider = 1
