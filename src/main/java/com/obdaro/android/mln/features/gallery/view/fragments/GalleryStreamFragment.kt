/*
 * Shows a vertical stream of gallery cells built from articles, with a header cell per article
 * followed by one cell per image. updateRefreshableData rotates the articles so the first one
 * matching the URI's article filter leads, turns them into cells, may put a push-topic cell in
 * front, gives the cells to the adapter and asks the ad placer to inject ads. On the first load
 * only, it also scrolls to the image picked by the URI's media filter, records screen events and
 * sets the initial share state. A scroll listener updates the share state after that.
 * setupRefreshableView must run before updateRefreshableData, because it creates the adapter and
 * the ad mediator.
 */
package com.obdaro.android.mln.features.gallery.view.fragments

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.gallery.presenter.model.GalleryHeaderCellData
import com.obdaro.android.mln.features.gallery.presenter.model.GalleryImageData
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.kotlin.extensions.getAdapterItemCount
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.properties.Delegates

class GalleryStreamFragment : RefreshableSubcategoryBaseFragment() {

    /**
     * Makes the scroll, the event recording and the initial share state in updateRefreshableData
     * happen once per fragment instance. onCreate sets it back to true.
     */
    private var firstContentLoad = true

    private lateinit var streamAdapter: StreamDataListAdapter

    /**
     * Comes from the arguments in onCreate. Its articleFilter sets the order and filtering of
     * articles, and its mediaFilter picks the image to scroll to first.
     */
    private lateinit var uri: MlnUri

    /**
     * Only when this is false and the URI has an article filter does the stream drop articles that
     * fail the filter. The default of true keeps all articles.
     */
    private var openSubcat: Boolean = true


    /**
     * Assigned in setupRefreshableView and read only when adPlacer is non-null.
     */
    private lateinit var adMediator: AdMediator<AdResponse.Stream>
    /**
     * Stays null when the in-stream placement config is not a Stream config, and then no ads are
     * injected.
     */
    private var adPlacer: AdPlacer? = null
    /**
     * Observes the view lifecycle from onActivityCreated until onDestroyView.
     */
    private var viewStateInjector = ViewStateInjector()

    /**
     * The options menu is invalidated only on a real change of value, and only when the context is
     * an Activity.
     */
    private var showShare: Boolean by Delegates.observable(true) { _, oldVal, newVal ->
        if (oldVal != newVal) (context as? Activity)?.invalidateOptionsMenu()
    }

    /**
     * Shares the data of the first visible cell. It does nothing if that cell is not Shareable,
     * has no share data, or the fragment has no context.
     */
    fun launchShareNavigation() {
        // A null adapter gives null here, which is not true, so a missing adapter and an empty
        // adapter both return early.
        if (refreshableView.adapter?.itemCount?.let { it > 0 } != true) return
        val layoutManager = refreshableView.layoutManager as LinearLayoutManager
        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
        val adapter = refreshableView.adapter as StreamAdapter
        ((adapter.getCell(firstItemPosition).data as? Shareable)?.shareData)?.let {
            context?.let { context ->
                startActivity(MlnUriIntents.shareIntent(context, it))
            }
        }
    }

    fun showShare(): Boolean = showShare

    override fun getLoggingTag(): String {
        return TAG
    }

    /**
     * Sets up decorations, the adapter, the layout manager, the scroll listener for share state,
     * and the ad mediator and placer, in that order.
     */
    override fun setupRefreshableView(view: RecyclerView) {
        val res = resources
        val pad = res.getDimension(R.dimen.stream_inner_padding)
        val outerPad = res.getDimension(R.dimen.stream_outer_padding)
        view.addItemDecoration(MarginItemDecoration(
                MarginItemDecoration.Spec.newSpec(0f),
                MarginItemDecoration.Spec.newSpec(outerPad).withMid(pad)
        ))
        val dividerInset = res.getDimension(R.dimen.gallery_divider_inset).toInt()
        val dividerHeight = res.getDimension(R.dimen.stream_divider_height).toInt()
        // The ARGB string gives a partly transparent white divider. Its height and inset are
        // converted from dimension resources to whole pixels.
        view.addItemDecoration(DividerDecoration(ColorDrawable(Color.parseColor("#38FFFFFF")), dividerHeight, dividerInset))

        // Enables the subscription, image, header and stream-ad cell kinds that this fragment's
        // data and ad injection use.
        val exts = StreamExtensionBuilder().subscriptionCell(true).imageCell().headerCell().streamAds(true).createExtensions()
        streamAdapter = StreamDataListAdapter(exts)
        streamAdapter.addHook(StreamTintHook(MobileLocalNews.getAppThemeTinter().color))
        view.isNestedScrollingEnabled = false
        view.adapter = streamAdapter
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Share visibility is checked once the scroll settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = view.layoutManager as LinearLayoutManager
                    val item = layoutManager.findFirstVisibleItemPosition()
                    // The range check skips the update when no item is visible, since the first
                    // visible position is then -1, and also when the position is beyond the
                    // adapter's items.
                    if (item >= 0 && item < view.getAdapterItemCount()) {
                        val adapter = refreshableView.adapter as StreamAdapter
                        showShare = (adapter.getCell(item).data as? Shareable)?.shareData != null
                    }
                }
            }
        })

        // The mediator targets the current subcategory and the detected location. The placer takes
        // its first position and minimum spacing from the in-stream placement config.
        MobileLocalNews.getAdModule().let { adModule ->
            adMediator = adModule.manager.createStreamMediator(ContextId.CATEGORY,
                    AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation()))

            val inStreamPlacement = adModule.config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM)
            adPlacer = (inStreamPlacement as? PlacementConfig.Stream)?.run {
                AdPlacer(firstPlacement, minimumSpacing)
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
    }

    override fun getSubcatType(): SubcategoryType {
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    /**
     * Called only when setHasOptionsMenu(true) was set in onCreate, which happens only when the
     * host is a ViewCategoryActivity. The menu icons are tinted white.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.image_gallery_menu, menu)
        AppThemeTinter.colorizeMenu(menu, Color.WHITE)
    }

    /**
     * Both handled items still fall through to super, and its result is what gets returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share -> launchShareNavigation()
            android.R.id.home -> activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        (activity as? AppCompatActivity)?.run { supportActionBar?.show() }

        super.onResume()
    }

    /**
     * Throws IllegalStateException when the arguments carry no MlnUri, so the fragment has to be
     * created with newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is ViewCategoryActivity) {
            setHasOptionsMenu(true)
        }
        firstContentLoad = true
        uri = arguments?.getSerializable(EXTRA_URI) as? MlnUri ?: throw IllegalStateException("Must specify URI for gallery stream fragment")
        openSubcat = arguments?.getBoolean(EXTRA_FOR_SUBCAT) ?: true

    }

    /**
     * Removes the scroll listeners and the lifecycle observer that setupRefreshableView and
     * onActivityCreated added.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        refreshableView?.clearOnScrollListeners()
        viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
    }

    override fun updateRefreshableData(dataList: List<Article>) {
        // Rotate the list so that the first article matching the filter comes first
        val firstIndex = uri.articleFilter?.let { dataList.withIndex().firstOrNull { (_, article) -> it.call(article) }?.index } ?: 0
        val sortedDataList = ArrayList<Article?>()
        for (i in firstIndex until dataList.size) sortedDataList.add(dataList[i])
        for (i in 0 until firstIndex) sortedDataList.add(dataList.get(i))

        // Both branches turn each article into a header followed by its images. The first branch
        // keeps only matching articles and passes false as the last header argument, while the
        // second passes index != 0, so only the first article's header gets false. Example:
        // articles with 3 and 2 images give H(3,false) I I I H(2,true) I I.
        val data: MutableList<StreamData> = if (uri.articleFilter != null && !openSubcat) {
            sortedDataList.asSequence()
                .filterNotNull<Article>()
                .filter { article: Article ->
                    uri.articleFilter!!.call(article)
                }
                .flatMap { article: Article ->
                    val shareable: Shareable.Share? = Articles.getShareData(article)
                    val images: MutableList<StreamData> = article.getMedia(MediaItem.MediaType.IMAGE)
                        .mapTo(ArrayList<StreamData>()) { mediaItem ->
                            GalleryImageData.newInstance(mediaItem.entry, article.clickAction.contentUri,
                                    shareable, article.author)
                        }
                    // The header is inserted after the image cells are built, so images.size
                    // counts only the images.
                    images.add(0, GalleryHeaderCellData.newInstance(article, images.size, false))
                    images.asSequence()
                }
                .toMutableList()
        } else {
            sortedDataList.asSequence()
                .filterNotNull<Article>()
                .withIndex()
                .flatMap<IndexedValue<Article>, StreamData> { (index, article) ->
                    val shareable = Articles.getShareData(article)
                    val images: MutableList<StreamData> = article.getMedia(MediaItem.MediaType.IMAGE)
                        .mapTo(ArrayList<StreamData>())
                    { mediaItem ->
                        GalleryImageData.newInstance(mediaItem.entry, article.clickAction.contentUri,
                                shareable, article.author)
                    }
                    images.add(0, GalleryHeaderCellData.newInstance(article, images.size, index != 0))
                    images.asSequence()
                }
                .toMutableList()
        }


        // An empty result from a non-empty article list can only come from the filtered branch
        // dropping every article, and that case is shown as a content error. An empty article list
        // still takes the else path.
        if (data.isEmpty() && !dataList.isEmpty()) {
            setError(EmptiableListContainer.ErrorType.CONTENT, true)
        } else {
            val pushModule = MobileLocalNews.getPushModule()
            val topicManager = pushModule.pushManager.topicManager
            val subInfo = this.subcategory.pushInfo
            val chanId = subInfo?.channelId
            // The push-topic cell goes first only when app and device support push, the
            // subcategory has a tracked channel id, and a subscription with a channel exists. It
            // shifts every later cell index by one.
            if (pushModule.doesAppSupportPush()
                    && pushModule.doesDeviceSupportPush()
                    && chanId != null
                    && topicManager.isTrackingChannel(chanId)) {
                topicManager.getSubscription(chanId)?.run {
                    channel?.let {
                        data.add(0, PushTopicData.newInstance(it))
                    }
                }
            }
        }

        // The whole data set is replaced, so the adapter is told that everything changed rather
        // than given item-level updates.
        streamAdapter.setData(data)
        streamAdapter.notifyDataSetChanged()


        // Ad injection runs on every refresh, but only when a placer exists.
        adPlacer?.let {
            viewStateInjector.inject(adMediator, refreshableView, it)
        }

        if (firstContentLoad) {
            firstContentLoad = false

            // Because of the rotation above, a matching article, if there is one, is at the front
            // of sortedDataList.
            val lastArticle = uri.articleFilter?.let { filter -> sortedDataList.firstOrNull { filter.call(it) } }
            val lastMediaItem = lastArticle?.let { uri.mediaFilter?.getMedia(it) }?.firstOrNull()
            val lastId = lastMediaItem?.entry?.url
            // Finds the matching article's header, keeps cells up to the next header with a
            // different guid, and returns the index in data of the image whose url equals lastId.
            // Example: for [Push, H(a1), I1, I2, H(a2)] with lastId = I2's url, the result is 3.
            // pos is null only when no article matched. A missing media item or image gives 0.
            val pos = lastArticle?.let { article ->
                lastMediaItem?.entry?.let {
                    data.mapIndexed { index, streamData ->
                        index to streamData
                    }
                            .dropWhile { it.second !is GalleryHeaderCellData || (it.second as GalleryHeaderCellData).guid != article.guid }
                            .takeWhile { it.second !is GalleryHeaderCellData || (it.second as GalleryHeaderCellData).guid == article.guid }
                            .find { (_, streamItem) ->
                                (streamItem is GalleryImageData && streamItem.url == lastId)
                            }?.first
                } ?: 0 // If an image is not found, we must have clicked on the image title, so start at the first image
            }

            val localSession = MLNSession.getExistingInstance(requireContext())
            val localFactory = localSession.eventFactory
            // The article title is used as the event label, with the image URL as a fallback when
            // there is no title.
            localSession.recordEvent(localFactory.createImageScreenEvent(category, subcategory, lastArticle?.title ?: lastId))

            TrackEventUseCase().invoke(CustomEventDataMapper.mapImageViewerScreenViewEvent(category.name, subcategory.name))

            // With no matching article, nothing scrolls and the stream stays at the top.
            if (pos != null) {
                refreshableView.scrollToPosition(pos)
            }
            val initialPos = pos ?: 0
            // The initial share state comes from the target cell when it is a header or an image.
            // Any other cell, such as the push-topic cell, leaves showShare unchanged.
            if (data.isNotEmpty() && data[initialPos] is GalleryHeaderCellData) {
                showShare = (data[initialPos] as GalleryHeaderCellData).share != null
            } else if (data.isNotEmpty() && data[initialPos] is GalleryImageData) {
                showShare = (data[initialPos] as GalleryImageData).share != null
            }
        }
    }

    override fun getRefreshableViewLayoutId(): Int {
        return R.layout.fragment_gallery_stream
    }

    companion object {

        private const val TAG = "GalleryStreamFragment"
        /**
         * The keys carry the TAG prefix and are private, so newInstance is how callers supply
         * them.
         */
        private const val EXTRA_FOR_SUBCAT = "$TAG.EXTRA_FOR_SUBCAT"
        private const val EXTRA_URI = "$TAG.EXTRA_URI"

        @JvmStatic
        fun newInstance(uri: MlnUri, forSubcategory: Boolean = true): GalleryStreamFragment {
            val fragment = GalleryStreamFragment()
            val arguments: Bundle = SubcategoryBaseFragment.createArguments(uri) ?: Bundle()
            arguments.putSerializable(EXTRA_URI, uri)
            arguments.putBoolean(EXTRA_FOR_SUBCAT, forSubcategory)
            fragment.arguments = arguments
            return fragment
        }
    }
}
