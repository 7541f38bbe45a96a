/*
 * Shows a refreshable list of notification articles, grouped by day, with a settings menu entry
 * and a colored tab strip beside tease cells. setupRefreshableView must run first: it attaches the
 * decorations and builds the converter and adapter that later calls use. updateRefreshableData
 * drops articles from unsubscribed non-main channels, converts the rest to stream data, and then
 * builds the list the adapter shows. That list has a date topper before each day group and one
 * scrollable topic cell after the first group. TabDecorations reads tabColor from each visible
 * tease holder while the list draws.
 */
package com.obdaro.android.mln.categoryviewer

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamConverter
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.decorations.DateItemDecoration
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.data.PushInfo
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import kotlin.math.roundToInt
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import timber.log.Timber

class NotificationStreamFragment : RefreshableSubcategoryBaseFragment() {
    /**
     * Lazy because getString needs an attached context. The same string is used to add the menu
     * item and to recognize it when selected.
     */
    private val menuTitle by lazy { getString(R.string.notification_settings_menu) }
    /**
     * Both are assigned only in setupRefreshableView. Touching either before that throws
     * UninitializedPropertyAccessException, which includes onResume and updateRefreshableData.
     */
    private lateinit var streamAdapter: StreamDataListAdapter
    private lateinit var converter: ContentStreamConverter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pushModule = MobileLocalNews.getPushModule()
        val weatherModule = MobileLocalNews.getWeatherModule()
        // The settings menu is enabled only when PushModule says alerts can be customized for the
        // current push and weather modules.
        if (PushModule.canCustomizeAlerts(pushModule, weatherModule)) {
            setHasOptionsMenu(true)
        } else {
            setHasOptionsMenu(false)
        }
    }

    /**
     * Refreshes the adapter on every resume, so any changes made in the settings screen show
     * without a reload.
     */
    override fun onResume() {
        super.onResume()

        // Start by ensuring we still have the correct data in the adapter
        streamAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val settings = requireContext().findDrawable(R.drawable.icon_menu_settings)
        settings.colorFilter = MobileLocalNews.getAppThemeTinter().tintFilter()
        // The item is added without an id, so onOptionsItemSelected can recognize it only by
        // comparing its title to menuTitle.
        menu.add(menuTitle).setIcon(settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The item is matched by its text, so any other item with the same title would also
            // open settings.
            item.title == menuTitle -> {
                //Start the settings activity from this fragment
                context?.startActivity(SettingsActivity.getLaunchIntent(requireContext()))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Attaches four item decorations in order (divider, margins, date, tabs), then builds the
     * extensions, converter, adapter and layout manager. The divider is attached only when its
     * drawable resolves.
     */
    override fun setupRefreshableView(refreshableArticleView: RecyclerView) {
        // Add some outer padding
        val outerPadding = resources.getDimension(R.dimen.stream_outer_padding)
        val pushWeatherPadding = resources.getDimension(R.dimen.notification_stream_end)
        val sideMargins = MarginItemDecoration.Spec.newSpec(outerPadding)
        // Gives the last item no side margin and only an end padding, while every other item gets
        // the outer padding on its sides.
        val lastItemMargins = MarginItemDecoration.Spec.newSpec(0f).withEnd(pushWeatherPadding)
        val marginDecoration = MarginItemDecoration(sideMargins, lastItemMargins)

        // Generate a date decoration for the list
        val dateDecoration = DateItemDecoration()

        //Generate a tab decoration for the list
        val tabDecorations = TabDecorations()

        // Generate and add a divider to the view
        val dividerDrawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.notification_divider
        )

        // If the divider drawable cannot be resolved, the list is shown without dividers instead
        // of failing.
        if (dividerDrawable != null) {
            val dividerHeight = requireContext().resources.getDimension(R.dimen.stream_divider_height).toInt()

            refreshableArticleView.addItemDecoration(
                DividerDecoration(
                    dividerDrawable,
                    dividerHeight
                )
            )
        }

        refreshableArticleView.addItemDecoration(marginDecoration)
        refreshableArticleView.addItemDecoration(dateDecoration)
        refreshableArticleView.addItemDecoration(tabDecorations)


        val channelManager: PushManager = MobileLocalNews.getPushModule().pushManager
        // Both flags are read once here. They reflect subscription and weather settings at view
        // setup, not at each data refresh.
        val hasAlerts = channelManager.topicManager.allSubscriptions.isNotEmpty()
        val hasWeather = MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled

        val extensions = StreamExtensionBuilder()
            .notificationTeaseCell(hasAlerts, hasWeather)
            .scrollableCell()
            .notificationsSectionHeader()
            .createExtensions()

        // Handle as many relevant hookables as possible here
        val streamAdapterTintHook = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)

        // Build our converter
        converter = ContentStreamConverter(extensions)
        // Create an adapter to back the stream
        streamAdapter = StreamDataListAdapter(extensions)
        // The converter and the adapter are built from the same extensions, so the converter only
        // produces data that the adapter has cells for.
        streamAdapter.addHook(streamAdapterTintHook)

        refreshableArticleView.adapter = streamAdapter
        // A vertical, non-reversed layout, so list order matches the order of the data passed to
        // setData.
        refreshableArticleView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    }


    /**
     * Filters, converts and groups the articles. When every article fails to convert, it shows a
     * content error instead. Empty input takes the normal path and sets an empty list.
     */
    override fun updateRefreshableData(data: List<Article>) {
        val dataToConvert = ArrayList<Article>()
        dataToConvert.addAll(data)

        // Iterate over the data we have pulled in from the API
        // Drop articles of non-main channels that aren't subscribed to, unless they are weather alerts
        val enabledPushChannels =
            MobileLocalNews.getPushModule().getContentTopics()
        // Iterates the original list and removes from the copy, so removing items cannot upset the
        // iterator.
        val iter = data.iterator()
        var pushInfo: PushInfo?
        while (iter.hasNext()) {
            val article = iter.next()
            pushInfo = article.pushInfo
            val channelName = pushInfo?.channelId
            // An article is kept if it has no channelId, belongs to a main topic, is a weather
            // alert, or its channel is among the enabled content topics.
            if (channelName != null && !PushManager.isMainTopic(channelName)) {
                // If the article is not a weather alert verify if the channel is enabled for alerts
                val pushInfoIsNotWeather = article.pushInfo?.channelType !== ChannelType.WEATHER
                val channelNotSubscribedTo = !enabledPushChannels.contains(channelName)
                if (pushInfoIsNotWeather && channelNotSubscribedTo) {
                    // Section for leaving the alerts out of the data
                    dataToConvert.remove(article)
                }
            }
        }

        // Convert the data from source to adapter content
        val adapterData: MutableList<ContentStreamData> = ArrayList()

        // Move through our data and convert the items to data we know how to process
        for (datum in dataToConvert) {
            val contentStreamData: ContentStreamData? = converter.convert(datum)
            if (contentStreamData != null) {
                adapterData.add(contentStreamData)
            }
        }

        // For example, 10 filtered articles with 8 converted logs "Dropping 2 articles ... (10
        // articles, 8 stream data)".
        if (adapterData.size != dataToConvert.size) {
            Timber.i(
                "Dropping %d articles with un-renderable display formats or click actions (%d articles, %d stream data)",
                dataToConvert.size - adapterData.size,
                dataToConvert.size,
                adapterData.size
            )
        }

        // Shows an error only when there was input and none of it converted. Empty input goes to
        // the else branch and clears the list.
        if (adapterData.isEmpty() && dataToConvert.isNotEmpty()) {
            // None of the available data could be converted, so show a content error
            setError(EmptiableListContainer.ErrorType.CONTENT, false)
        } else {
            val topicList = MobileLocalNews.getPushModule().getTopicList(true)
            // A null or empty topic list means there is no scroller cell.
            val scrollableData =
                if (topicList?.isEmpty() == false) ScrollableData(topicList) else null

            // Starts at the beginning of tomorrow, so the first dated article (today or earlier)
            // is before it and opens the first day group.
            var nextDateTimeToDivide = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).plusDays(1)
            val dataWithTopperAndScroller = mutableListOf<Any>()
            // With no scroller to place, it counts as already added, so the insertion checks below
            // skip it.
            var scrollerAdded: Boolean = scrollableData == null
            var numberOfTopperedCells = 0

            // lastTopperIndex is where the current group's topper will go, cardsSinceLastTopper
            // counts that group's items, and lastTopperData is the group's first item. The topper
            // is inserted only once the next group starts or the loop ends, when the count is
            // known.
            var lastTopperIndex = -1
            var cardsSinceLastTopper = 0
            var lastTopperData: ContentStreamData? = null
            // Trace with scroller S and items A, B (today) and C (yesterday). A opens the group at
            // index 0, and B joins it. C appends S, then inserts T(A, today, 2) at 0 and sets the
            // index to 2+1+1=4. After the loop, T(C, yesterday, 1) goes in at 4, giving [T, A, B,
            // S, T, C].
            adapterData.forEachIndexed { index, contentData ->
                if (contentData.contentData.pubEpoch != null) {
                    val articleDay = reduceTimeToDaysUnit(contentData.contentData.pubEpoch!!)
                    // Expects newest-first order. An item on the same day as the current group, or
                    // later, joins the current group with no new topper.
                    if (articleDay.isBefore(nextDateTimeToDivide)) {

                        // this adds the scrollable cell after the first tab in the data set
                        if (!scrollerAdded && numberOfTopperedCells > 0) {
                            // Appended at the end of the list, which at this point is just after
                            // the previous day group's items.
                            dataWithTopperAndScroller.add(scrollableData!!)
                            scrollerAdded = true
                        }

                        // Inserting the previous group's topper shifts everything after it by one,
                        // which the index formula below already accounts for.
                        if (lastTopperIndex != -1) {
                            dataWithTopperAndScroller.add(
                                lastTopperIndex,
                                DateTopperData(lastTopperData!!.contentData.guid, nextDateTimeToDivide, cardsSinceLastTopper)
                            )

                            cardsSinceLastTopper = 0
                        }
                        // The new topper's slot is the current list size. That is the index plus
                        // all earlier toppers (all now inserted) plus the scroller if it was
                        // placed, so the topper lands right before this item.
                        nextDateTimeToDivide = articleDay
                        lastTopperData = contentData
                        //increment the number of tabs encountered and top this position
                        lastTopperIndex = index + numberOfTopperedCells + (if(scrollableData != null && scrollerAdded) 1 else 0)
                        numberOfTopperedCells++
                    }

                }
                // Items without pubEpoch never open a group. They are counted into the current
                // group, or placed before any topper if they come first.
                cardsSinceLastTopper++
                dataWithTopperAndScroller.add(contentData)
            }

            // With a single day group, the scroller goes after that group.
            if (!scrollerAdded && numberOfTopperedCells > 0) {
                // No second day group ever appeared, so the scroller goes at the end. If no item
                // had a date, no topper exists and the scroller is not added at all.
                dataWithTopperAndScroller.add(scrollableData!!)
            }

            // Insert the topper for the last day group.
            if (lastTopperIndex != -1) {
                // Done after the loop because the last group's item count is only final here.
                dataWithTopperAndScroller.add(
                    lastTopperIndex,
                    DateTopperData(lastTopperData!!.contentData.guid, nextDateTimeToDivide, cardsSinceLastTopper)
                )
            }


            // The mixed list holds ContentStreamData, DateTopperData and ScrollableData, and is
            // fully replaced on each refresh.
            streamAdapter.setData(dataWithTopperAndScroller)
            streamAdapter.notifyDataSetChanged()
        }
    }


    /**
     * This will get the day based information of the current item. It removes the time and just
     * leaves the day that the article was published.
     * @param currentItemDate the current article time in epoch milliseconds
     * @return a ZonedDateTime with field of day.
     */
    private fun reduceTimeToDaysUnit(currentItemDate: Long): ZonedDateTime {
        // Uses the system default zone, the same one ZonedDateTime.now() uses above, so day
        // boundaries compare consistently.
        return ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(currentItemDate),
            ZoneOffset.systemDefault()
        ).truncatedTo(ChronoUnit.DAYS)
    }

    override fun getSubcatType(): SubcategoryType {
        // Falls back to UNKNOWN when no subcategory is set.
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    /**
     * Fills the area left of each tease cell with its tab color.
     */
    class TabDecorations : RecyclerView.ItemDecoration() {

        private fun getViewHolder(child: View, parent: RecyclerView): RecyclerView.ViewHolder {
            return parent.getChildViewHolder(child)
        }

        private fun shouldDecorateTab(holder: RecyclerView.ViewHolder?): Boolean {
            // Only tease cells with a non-null tabColor get a tab. Other holders are skipped.
            return holder is NotificationTeaseViewHolder && holder.tabColor != null
        }

        /**
         * Runs before the children draw, so the tab paints under the item views. Only the attached
         * children are visited.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val childCount = parent.childCount
            var i = 0
            while (i < childCount) {
                val view = parent.getChildAt(i)
                val holder = getViewHolder(view, parent)
                if (shouldDecorateTab(holder)) {
                    val color = (holder as NotificationTeaseViewHolder).tabColor!!
                    val backgroundDrawable =
                        ColorDrawable(color)
                    // Get the left touching the view and top and bottom edges
                    val left = view.left
                    // Adds translationY so the tab follows the cell while it is animating.
                    val top: Float = view.top + view.translationY
                    val bottom: Float = view.bottom + view.translationY
                    // Spans from the RecyclerView's left edge (x=0) to the view's left edge, which
                    // is the side margin set by the margin decoration.
                    backgroundDrawable.setBounds(0, top.roundToInt(), left, bottom.roundToInt())
                    backgroundDrawable.draw(c)
                }
                i++
            }
        }
    }

    override fun getLoggingTag(): String = TAG
    override fun getRefreshableViewLayoutId(): Int = R.layout.fragment_notification_stream

    companion object {
        private val TAG = NotificationStreamFragment::class.java.simpleName
        /**
         * The key is built from the class's simple name, for example
         * "NotificationStreamFragment.EXTRA_URI".
         */
        private val EXTRA_URI = "$TAG.EXTRA_URI"

        @JvmStatic
        fun newInstance(uri: MlnUri): NotificationStreamFragment {
            val fragment = NotificationStreamFragment()
            // Starts from the base fragment's arguments, or a new Bundle if there are none, and
            // also stores the uri under EXTRA_URI.
            val args = SubcategoryBaseFragment.createArguments(uri) ?: Bundle()
            args.putSerializable(EXTRA_URI, uri)
            fragment.arguments = args
            return fragment
        }
    }
}
