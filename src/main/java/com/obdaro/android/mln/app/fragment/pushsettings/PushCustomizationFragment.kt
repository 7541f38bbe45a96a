/*
 * Builds screens for customizing push notifications. An abstract fragment fills two list adapters
 * and swaps them into a RecyclerView that it builds in code. The "on" adapter holds a title and
 * the channel rows. The "off" adapter holds enable-push instructions, a button and the same rows,
 * locked. The weather subclass adds a menu search hosted as a child fragment, and the topic
 * subclass can subscribe all topic rows, deferring that until view creation when it isn't ready. A
 * nested item decoration sets row margins by view holder type. loadAdapters must run in onCreate
 * before onCreateView or setEnabled reads the lateinit adapters.
 */
package com.obdaro.android.mln.app.fragment.pushsettings

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicPresenter
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicViewHolder
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.math.roundToInt

abstract class PushCustomizationFragment : Fragment(), Subscribable {

    class WeatherCustomizationFragment : PushCustomizationFragment(), View.OnClickListener {
        /**
         * Guards against stacking a second search fragment; it is set true when the search is
         * added and false when it is popped.
         */
        private var searchUp: Boolean = false
        /**
         * Assigned in onCreateOptionsMenu; onOptionsItemSelected compares against it to recognize
         * the search item.
         */
        private lateinit var menuItem: MenuItem

        /**
         * True when weather customization is allowed and either the device runs Android 8.0 (O) or
         * newer or the push manager reports push enabled; for example SDK 25 with push off yields
         * false, so the off adapter is shown.
         */
        private val shouldEnable: Boolean
            get() {
                val pushModule = MobileLocalNews.getPushModule()
                val weatherModule = MobileLocalNews.getWeatherModule()
                return PushModule.canCustomizeWeather(weatherModule) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || pushModule.pushManager.isPushEnabled)
            }

        /**
         * loadAdapters creates new adapter instances, so the list must be pointed at one of them
         * again or it would keep showing the old ones; running in onResume picks up channel and
         * permission changes made while paused.
         */
        fun reloadAdapters() {
            loadAdapters(PushType.WEATHER)
            if (shouldEnable) {
                recyclerView.adapter = onAdapter
            } else {
                recyclerView.adapter = offAdapter
            }
        }

        /**
         * Forwards the location only when a search fragment is attached under the "WeatherSearch"
         * tag; otherwise nothing happens.
         */
        fun refreshSearch(location: Location) {
            val search = childFragmentManager.findFragmentByTag("WeatherSearch") as? WeatherSearchFragment
            search?.refreshSearch(location)
        }

        /**
         * Pops the search entry inclusively only if the child back stack has entries, then hides
         * the soft keyboard from whichever view holds focus.
         */
        fun popSearch() {
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack("WeatherSearch", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                searchUp = false
            }
            val view = activity?.currentFocus
            if (view != null) {
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        override fun onClick(v: View) {
            popSearch()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Without this the framework would not call onCreateOptionsMenu and the search item
            // would never appear.
            setHasOptionsMenu(true)
            loadAdapters(PushType.WEATHER)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val context = inflater.context
            // The view is the shared recyclerView field that setEnabled and reloadAdapters swap
            // adapters on.
            recyclerView = RecyclerView(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = if (shouldEnable) onAdapter else offAdapter
            recyclerView.addItemDecoration(TopicCustomizationMarginDecoration())
            // With clipToPadding off, rows scroll through the onboarding top and bottom padding
            // instead of being cut at it.
            if (forOnboarding) {
                recyclerView.clipToPadding = false
                recyclerView.setPadding(0, recyclerView.resources.getDimension(R.dimen.onboarding_padding_top).roundToInt(), 0, recyclerView.resources.getDimension(R.dimen.onboarding_padding_bottom).roundToInt())
            }
            return recyclerView
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // A click on the list area dismisses an open search through onClick.
            recyclerView.setOnClickListener(this)
        }

        override fun onResume() {
            super.onResume()
            reloadAdapters()
        }

        override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
            super.onCreateOptionsMenu(menu, inflater)
            val color = MobileLocalNews.getAppThemeTinter().color
            val icon = AppThemeTinter.getDrawable(requireContext(), R.drawable.ic_add_white_24dp, color)
            // The add icon is tinted with the theme color, and the item is always shown in the app
            // bar.
            val item = menu.add("Search").setIcon(icon).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            menuItem = item
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // The search opens only when none is up and the selected item is the stored search
            // item; the super result is still returned either way.
            if (!searchUp) {
                if (item == menuItem) {
                    // The tag and the back stack name are both "WeatherSearch", so refreshSearch
                    // finds the fragment by tag and popSearch removes it by name.
                    childFragmentManager.beginTransaction().add(WeatherSearchFragment.newInstance(true), "WeatherSearch").addToBackStack("WeatherSearch").commit()
                    searchUp = true
                }
            }
            return super.onOptionsItemSelected(item)
        }

    }

    class TopicCustomizationFragment : PushCustomizationFragment() {
        /**
         * Records a subscribeAll request that could not run yet, so onCreateView can replay it.
         */
        private var autoEnable: Boolean = false

        /**
         * Same rule as the weather screen but gated by canCustomizeTopics.
         */
        private val shouldEnable: Boolean
            get() {
                val pushModule = MobileLocalNews.getPushModule()
                return PushModule.canCustomizeTopics(pushModule) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || pushModule.pushManager.isPushEnabled)
            }

        fun subscribeAll(context: Context) {
            // When the adapters aren't ready or news push is off, defer until the view is created
            autoEnable = if (::onAdapter.isInitialized && isPushChannelEnabled(context, PushType.NEWS)) {
                // Walks every cell index and subscribes only PushTopicPresenter cells, so the
                // title text at index 0 is skipped; the flag is then cleared.
                var i = 0
                val itemCount = onAdapter.itemCount
                while (i < itemCount) {
                    val presenter = onAdapter.getCell(i).presenter
                    if (presenter is PushTopicPresenter) {
                        presenter.subscribe(context)
                    }
                    i++
                }
                false
            } else {
                true
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setHasOptionsMenu(false)
            // Missing arguments or a missing key both give false.
            forOnboarding = arguments?.getBoolean(EXTRA_ONBOARDING) == true
            loadAdapters(PushType.NEWS)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val context = inflater.context
            // Replays a deferred request before the list is built; if adapters or the news channel
            // are still not ready, subscribeAll sets the flag again.
            if (autoEnable) {
                subscribeAll(context)
            }
            recyclerView = RecyclerView(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = if (shouldEnable) onAdapter else offAdapter
            recyclerView.addItemDecoration(TopicCustomizationMarginDecoration())
            if (forOnboarding) {
                recyclerView.clipToPadding = false
                recyclerView.setPadding(0, recyclerView.resources.getDimension(R.dimen.onboarding_padding_top).roundToInt(), 0, recyclerView.resources.getDimension(R.dimen.onboarding_padding_bottom).roundToInt())
            }
            return recyclerView
        }

        companion object {
            @JvmStatic
            fun newInstance(forOnboarding: Boolean): TopicCustomizationFragment {
                val f = TopicCustomizationFragment()
                val args = Bundle()
                args.putBoolean(EXTRA_ONBOARDING, forOnboarding)
                f.arguments = args
                return f
            }

            private const val EXTRA_ONBOARDING = "EXTRA_ONBOARDING"
        }

    }

    class TopicCustomizationMarginDecoration : RecyclerView.ItemDecoration() {

        /**
         * Date-topper rows get text top and bottom margins plus equal side insets. Button rows get
         * only a bottom margin. Push-topic rows get a top margin only when they are the main topic
         * or marked first. Any other holder, or a topic row that is neither, leaves top or bottom
         * null.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val holder = getViewHolder(view, parent)
            var bottom: Float? = null
            var top: Float? = null
            var leftInset = 0.0f
            var rightInset = 0.0f
            if (holder is DateTopperViewHolder) {
                top = view.context.resources.getDimension(R.dimen.setting_text_top)
                bottom = view.context.resources.getDimension(R.dimen.setting_text_bottom)
                rightInset = view.context.resources.getDimension(R.dimen.setting_text_inset)
                leftInset = rightInset
            } else if (holder is ButtonViewHolder) {
                top = 0f
                bottom = view.context.resources.getDimension(R.dimen.setting_text_bottom)
            } else if (holder is PushTopicViewHolder) {
                bottom = 0f
                if (holder.isMainTopic() || holder.isFirst()) {
                    top = view.context.resources.getDimension(R.dimen.setting_text_top)
                }
            }
            // A null side falls back to the default offsets of ItemDecoration, which are all zero.
            if (top == null || bottom == null) {
                super.getItemOffsets(outRect, view, parent, state)
            } else {
                // Kotlin's indexed set calls Rect.set(left, top, right, bottom); each float
                // dimension is rounded, e.g. 12.6 becomes 13.
                outRect[leftInset.roundToInt(), top.roundToInt(), rightInset.roundToInt()] = bottom.roundToInt()
            }
        }

        private fun getViewHolder(view: View, parent: RecyclerView): RecyclerView.ViewHolder {
            return parent.getChildViewHolder(view)
        }

    }

    /**
     * Both lists start with header rows: the title in "on" and the instructions plus enable button
     * in "off", followed by the same channel rows in each.
     */
    protected fun loadAdapters(pushType: PushType) {
        val pushModule = MobileLocalNews.getPushModule()
        val onList = ArrayList<Any>()
        val offList = ArrayList<Any>()
        val title = if (pushType === PushType.WEATHER) {
            requireContext().getString(R.string.follow_weather_you_care_about)
        } else {
            requireContext().getString(R.string.follow_topics_you_care_about)
        }
        val instructions = requireContext().getString(R.string.enable_push_text)
        @ColorInt val primaryColor = Color.parseColor("#2E2E2E")
        onList.add(TextData(SpannableString(title), primaryColor))
        offList.add(TextData(SpannableString(instructions), primaryColor))
        // offList.size is 1 here because only the instruction text has been added.
        offList.add(ButtonData.getPushButton(requireContext(), offList.size))
        val list: List<PushTopicData>?
        if (pushType === PushType.WEATHER) {
            list = pushModule.getWeatherChannelList()
        } else {
            list = pushModule.getTopicList(false)
        }
        // A null list leaves both adapters with their header rows only.
        if (list != null) {
            for (data in list) {
                offList.add(data)
                onList.add(data)
            }
        }
        val extensions = StreamExtensionBuilder()
                .textCell()
                .buttonCell()
                .pushTopicCard(false)
                .createExtensions()
        // One tint hook instance is shared by both adapters.
        val hook = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
        onAdapter = StreamDataListAdapter(extensions)
        onAdapter.addHook(hook)
        offAdapter = StreamDataListAdapter(extensions)
        offAdapter.addHook(hook)
        offAdapter.setData(offList)
        offAdapter.notifyDataSetChanged()
        onAdapter.setData(onList)
        onAdapter.notifyDataSetChanged()
        // Runs after setData because it iterates the cells that setData installed.
        configureOffAdapter()
        // The first topic sits at index 1 in the on list, after the title, and at index 2 in the
        // off list, after the instructions and button. Marking it first gives it the top margin in
        // the decoration.
        if (onAdapter.itemCount > 1) {
            val presenter = onAdapter.getCell(1).presenter
            if (presenter is PushTopicPresenter) {
                presenter.setIsFirst(true)
            }
        }
        if (offAdapter.itemCount > 2) {
            val presenter = offAdapter.getCell(2).presenter
            if (presenter is PushTopicPresenter) {
                presenter.setIsFirst(true)
            }
        }
    }

    // Topics in the off adapter are shown but cannot be toggled
    private fun configureOffAdapter() {
        var i = 0
        val itemCount = offAdapter.itemCount
        while (i < itemCount) {
            val presenter = offAdapter.getCell(i).presenter
            if (presenter is PushTopicPresenter) {
                presenter.setEnabled(false)
            }
            i++
        }
    }

    fun setEnabled(shouldEnable: Boolean) {
        // Does nothing until all three lateinit fields exist, so calls before onCreate and
        // onCreateView are ignored.
        if (::onAdapter.isInitialized && ::offAdapter.isInitialized && ::recyclerView.isInitialized) {
            val adapter = if (shouldEnable) onAdapter else offAdapter
            // Reassigning the same adapter is skipped, since setting an adapter makes RecyclerView
            // discard and rebind its rows.
            if (adapter != recyclerView.adapter) {
                recyclerView.adapter = adapter
            }
        }
    }

    /**
     * The adapter shown when customization is possible, rebuilt on each loadAdapters call.
     */
    protected lateinit var onAdapter: StreamDataListAdapter
    /**
     * The adapter shown when push is off, with its topic rows disabled.
     */
    protected lateinit var offAdapter: StreamDataListAdapter
    protected lateinit var recyclerView: RecyclerView
    /**
     * Adds padding around the list when true. Only TopicCustomizationFragment reads this from
     * arguments.
     */
    protected var forOnboarding: Boolean = false
}
