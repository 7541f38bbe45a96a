/*
 * Shows a subcategory's articles as a vertical RecyclerView stream of article, image-tease and ad
 * cells, with video playback driven by scrolling. setupRefreshableView builds the converter,
 * adapter and PlayerScrollListener, so it has to run before updateRefreshableData.
 * updateRefreshableData converts the articles, replaces the adapter data and lets
 * ViewStateInjector place ads. On the first load it also scrolls to the article picked by the
 * target URI's filter. Lifecycle callbacks pause, resume and release the player, and onDestroyView
 * detaches the listeners.
 */
package com.obdaro.android.mln.categoryviewer

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamConverter
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.video.PlayerScrollListener
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import timber.log.Timber

class MixedStreamFragment : RefreshableSubcategoryBaseFragment() {
    private lateinit var converter: ContentStreamConverter
    private lateinit var streamAdapter: StreamDataListAdapter
    private var firstContentLoad = true
    private var playerScrollListener: PlayerScrollListener? = null
    private val viewStateInjector = ViewStateInjector()
    private lateinit var uri: MlnUri

    /**
     * The menu item is added with no id, so this same lazily read title both creates the item and
     * identifies it when it is selected.
     */
    private val menuTitle: CharSequence by lazy { getString(R.string.notification_settings_menu) }

    // Starts playback for the first item once the list has laid out its children
    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        playerScrollListener?.let { scrollListener ->
            if (isActiveFragment() && refreshableView.childCount > 0) {
                scrollListener.startWith(refreshableView.findViewHolderForAdapterPosition(0))
                // Detached after the first successful start, so playback is kicked off once per
                // data update; updateRefreshableData attaches it again.
                removeLayoutChangeListener()
            }
        }
    }

    private fun removeLayoutChangeListener() {
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(category?.type == 5)
        // The URI is read from the arguments newInstance stored under EXTRA_TARGET_URI, and only
        // when the field has not already been set.
        if (!this::uri.isInitialized) {
            uri = arguments?.getSerializable(EXTRA_TARGET_URI) as MlnUri
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.add(menuTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        activity?.let {
            // The item is matched by title because onCreateOptionsMenu gave it no id, and only
            // while the fragment is attached to an activity.
            if (item.title == menuTitle) {
                it.startActivity(PushCustomizationActivity.getLaunchIntent(it, PushType.NEWS))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    public override fun setupRefreshableView(view: RecyclerView) {
        view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.list_divider)!!)
        })
        // The converter and the adapter share these extensions, so each item the converter
        // produces has a cell type the adapter can render.
        val extensions = with(StreamExtensionBuilder()) {
            articleCells()
            imageTeaseCells()
            streamAds(false)
            createExtensions()
        }
        val tinter = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
        // The listener is also kept in a field so onResume, onPause and onDestroyView can reach
        // it.
        view.addOnScrollListener(PlayerScrollListener(requireContext()).also {
            playerScrollListener = it
        })
        converter = ContentStreamConverter(extensions)

        streamAdapter = StreamDataListAdapter(extensions).also { adapter ->
            adapter.addHook(tinter)
        }
        view.adapter = streamAdapter
        view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
    }

    public override fun updateRefreshableData(data: List<Article>) {
        // Articles the converter maps to null are dropped. For example, 10 articles with 2
        // unrenderable ones give 8 items and log "Dropping 2".
        val streamDataList = data.mapNotNull(converter::convert)
        if (streamDataList.size != data.size) {
            Timber.i("Dropping %d articles with un-renderable display formats or click actions (%d articles, %d stream data)",
                    data.size - streamDataList.size, data.size, streamDataList.size)
        }
        // The error is shown only when articles arrived but none could be rendered; an empty input
        // sets no error here.
        if (streamDataList.isEmpty() && data.isNotEmpty()) {
            setError(EmptiableListContainer.ErrorType.CONTENT, false)
        }

        MobileLocalNews.getAdModule().let { adModule ->
            val mediator = adModule.manager.createStreamMediator(ContextId.CATEGORY, AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation()))
            val adPlacer = AdPlacer.create(adModule.config, ContextId.CATEGORY)
            refreshableView.let {
                // Removing before adding keeps a single registration, even if an earlier update's
                // listener has not fired yet.
                it.removeOnLayoutChangeListener(layoutChangeListener)
                it.addOnLayoutChangeListener(layoutChangeListener)
            }
            streamAdapter.data = streamDataList
            streamAdapter.notifyDataSetChanged()
            // Ads are injected only when AdPlacer.create returns a placer; the mediator is created
            // either way.
            adPlacer?.let { placer ->
                viewStateInjector.inject(mediator, refreshableView, placer)
            }
        }
        // Only the first delivery of data scrolls to the target, so later refreshes leave the
        // scroll position alone.
        if (firstContentLoad) {
            firstContentLoad = false
            // The result is the index in data of the first article the URI's filter accepts. With
            // no filter or no match it is 0. For example, a filter that accepts data[3] gives 3.
            val firstPosition =
                    uri.articleFilter?.let { filter -> data.firstOrNull { filter.call(it) } }
                            ?.let { article -> data.withIndex().firstOrNull { it.value == article }?.index }
                            ?: 0
            // Skipped when nothing is rendered, so there is no scroll on an empty list.
            if (streamDataList.isNotEmpty())
                refreshableView.scrollToPosition(firstPosition)
        }
    }

    override fun getSubcatType(): SubcategoryType {
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    override fun onResume() {
        super.onResume()
        playerScrollListener?.resume()
    }

    override fun onPause() {
        super.onPause()
        playerScrollListener?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener is detached and released here, then nulled so that later onResume or
        // onPause calls skip it until setupRefreshableView creates a new one.
        playerScrollListener?.let { playerScrollListener ->
            refreshableView.removeOnScrollListener(playerScrollListener)
            playerScrollListener.release()
        }
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
        playerScrollListener = null
        // The observer was added in onActivityCreated; it is removed here to match.
        viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
    }

    override fun getRefreshableViewLayoutId(): Int {
        return R.layout.fragment_mixed_stream
    }

    companion object {
        private const val TAG = "MixedStreamFragment"
        private const val EXTRA_TARGET_URI = "MixedStreamFragment.EXTRA_TARGET_URI"

        @JvmStatic
        fun newInstance(uri: MlnUri): MixedStreamFragment {
            val fragment = MixedStreamFragment()
            // Starts from the base fragment's arguments for the URI, or from an empty Bundle if
            // that returns null. The URI itself is also stored for onCreate to read back.
            val args = SubcategoryBaseFragment.createArguments(uri) ?: Bundle()
            args.putSerializable(EXTRA_TARGET_URI, uri)
            fragment.arguments = args
            return fragment
        }
    }
}
