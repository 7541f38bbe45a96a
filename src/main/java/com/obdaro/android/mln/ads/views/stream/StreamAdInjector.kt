/*
 * Injects ads into a RecyclerView stream by merging scroll positions, placement positions from an
 * AdPlacer and ad-state updates into one reactive chain. Each input is folded on the main thread
 * into an AdModel, which yields at most one ViewAction per step. The subscriber carries out each
 * action by requesting another ad, inserting a filled ad into the mutable adapter, or attaching
 * Nativo tracking for placeholder ads. Ending the returned Subscription stops injection, and an
 * error or completion ends the AdStateMachine.
 */
package com.obdaro.android.mln.ads.views.stream

import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdRequest
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoTrackingHook
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

internal object StreamAdInjector {

    fun inject(
        adRequester: AdMediator<AdResponse.Stream>,
        recyclerView: RecyclerView,
        adPlacer: AdPlacer
    ): Subscription {
        // Ads are inserted by mutating the adapter's data, so any adapter that is not
        // StreamAdapter.Mutable fails fast here instead of failing later during placement.
        val adapter = recyclerView.adapter
            ?.let { it as? StreamAdapter.Mutable }
            ?: throw IllegalStateException("Unable to inject ads into a RecyclerView without a StreamAdapter.Mutable adapter")

        val context = recyclerView.context
        // The Nativo hook is created only when the requester needs it, and is registered on the
        // adapter before any ad is placed so that tracking calls have a hook to report through.
        val nativoTracker = when {
            NativoAdNetwork.requiresTracker(adRequester) -> NativoTrackingHook(recyclerView).also {
                adapter.addHook(it)
            }
            else -> null
        }
        val adStateMachine = AdStateMachine(adRequester)

        Timber.d("Injecting ads for %s with first = %s and minimum spacing = %s", adRequester.targeting.subcategoryName, adPlacer.initial, adPlacer.minSpacing)


        // Seeds the scroll stream with the highest adapter position among the currently attached
        // children, or 0 if none are attached, so the chain can start without waiting for a
        // scroll.
        val initialViewPosition = recyclerView.allViews().asSequence()
            .fold(0) { pos, view -> maxOf(pos, recyclerView.getChildViewHolder(view).adapterPosition) }
        // publish shares one subscription to the attach events between the AdPlacer branch and the
        // raw scroll branch, and distinctUntilChanged drops repeated positions before either
        // branch sees them.
        val scrollContent = OnViewHolderAttached.observe(recyclerView)
            .map { it.adapterPosition }
            .startWith(initialViewPosition)
            .distinctUntilChanged()
            .publish { scroll ->
                Observable.merge(
                    scroll.compose(adPlacer)
                        .map<Inputs> { Inputs.PlacementUpdate(it) },
                    scroll.map<Inputs> { Inputs.ScrollUpdate(it) }
                )
            }

        val inputChain = Observable.merge(
            adStateMachine.observe().map<Inputs> { Inputs.AdUpdate(it) },
            scrollContent
        )

        // observeOn comes before scan, so both the model updates and the adapter changes in the
        // subscriber run on the main thread.
        return inputChain
            .observeOn(AndroidSchedulers.mainThread())
            .scan(AdModel(AdStateMachine.AdState.Idle, null, ViewAction.NoOp, arrayListOf()), { model, input ->

                val resetAction = model.copy(action = ViewAction.NoOp)

                // The action is reset to NoOp before each input, so an action is emitted once and
                // is not repeated on the next input.
                when (input) {
                    is Inputs.ScrollUpdate -> resetAction.afterScroll()
                    is Inputs.AdUpdate -> resetAction.withAdState(input.adState)
                    is Inputs.PlacementUpdate -> resetAction.withPosition(input.position)
                }
            })
            .map { it.action }
            .filter { action -> action != ViewAction.NoOp }
            .subscribe(
                { action ->
                    when (action) {
                        // Comes only from afterScroll while the state is Idle, so the first scroll
                        // starts the first request.
                        ViewAction.RequestAd -> {
                            adStateMachine.requestAd(context)
                        }
                        is ViewAction.PlaceAndRequestAd -> {
                            // Tracking is attached before placeAd inserts the filled ad, so it
                            // uses the item id found at the position before the insert.
                            if (action.placeholders.isNotEmpty()) {
                                setupPlaceholders(action.placeholders, adapter, action.position, nativoTracker)
                            }

                            // A request for the next ad follows every placement, even if placeAd
                            // skipped the insert because of range, guard or empty content.
                            placeAd(adapter, action.position, action.ad, nativoTracker)
                            adStateMachine.requestAd(context)
                        }
                        is ViewAction.TrackAds -> {
                            setupPlaceholders(action.ads, adapter, action.position, nativoTracker)
                        }
                        else -> Timber.e("ignoring action: $action")
                    }
                },
                {
                    // Ending the state machine stops further ad requests; a new inject call is
                    // needed to resume.
                    Timber.e(it, "Failure while attempting to inject ads into stream.  Stream ads will be disabled until next injection")
                    adStateMachine.end()
                },
                {
                    Timber.v("StreamAdInjection control chain completed")
                    adStateMachine.end()
                }
            )
    }

    private sealed class ViewAction {
        /**
         * Singleton actions print through MoreObjects.toStringHelper, which gives the simple class
         * name, for example NoOp{}.
         */
        override fun toString(): String = when (this) {
            is PlaceAndRequestAd -> super.toString()
            else -> MoreObjects.toStringHelper(this).toString()
        }

        object NoOp : ViewAction()
        object RequestAd : ViewAction()
        data class PlaceAndRequestAd(
            val position: Int,
            val ad: AdResponse.Stream,
            val placeholders: List<AdResponse.Stream>
        ) : ViewAction()

        data class TrackAds(
            val position: Int,
            val ads: List<AdResponse.Stream>
        ) : ViewAction()
    }

    private sealed class Inputs {
        data class AdUpdate(val adState: AdStateMachine.AdState) : Inputs()
        data class PlacementUpdate(val position: Int) : Inputs()
        data class ScrollUpdate(val position: Int) : Inputs()
    }

    /**
     * placeholderList is a mutable list shared by shallow copies; once it is handed to an action,
     * it is replaced with a new list so the emitted action's list is not changed later.
     */
    private data class AdModel(
        val adState: AdStateMachine.AdState,
        val position: Int?,
        val action: ViewAction,
        val placeholderList: MutableList<AdResponse.Stream>
    ) {
        /**
         * Fills that arrive while no position is known are stored, and they are placed when a
         * later PlacementUpdate calls withPosition.
         */
        fun withAdState(state: AdStateMachine.AdState): AdModel =
            copyWithPlacement(state, position) ?: copy(adState = state)

        fun withPosition(position: Int): AdModel =
            copyWithPlacement(adState, position) ?: copy(position = position)

        fun afterScroll() = when (adState) {
            is AdStateMachine.AdState.Idle -> copy(adState = AdStateMachine.AdState.Requesting, action = ViewAction.RequestAd)
            else -> this
        }

        /**
         * Example: with a Filled ad and placement 12, this emits PlaceAndRequestAd(12, ad,
         * placeholders), clears the position and sets Requesting. Returning null means no
         * placement, and the caller only stores the new value.
         */
        private fun copyWithPlacement(state: AdStateMachine.AdState, placement: Int?): AdModel? = when (state) {
            is AdStateMachine.AdState.Filled -> placement?.let {
                copy(
                    adState = AdStateMachine.AdState.Requesting,
                    position = null,
                    action = ViewAction.PlaceAndRequestAd(it, state.ad, placeholderList),
                    placeholderList = arrayListOf()
                )
            }
            is AdStateMachine.AdState.Placeholder -> placement?.let {
                // A Placeholder with a known position joins the pending list, and the whole list
                // is then emitted for tracking at that position.
                placeholderList.add(state.ad)
                copy(
                    action = ViewAction.TrackAds(it, placeholderList),
                    placeholderList = arrayListOf()
                )
            } ?: run {
                // Without a position, placeholders build up until a position is known.
                placeholderList.add(state.ad)
                copy(placeholderList = placeholderList)
            }
            else -> null
        }
    }

    private fun placeAd(
        adapter: StreamAdapter.Mutable,
        position: Int,
        ad: AdResponse.Stream,
        nativoTracker: NativoTrackingHook?
    ) {
        // Each placement must be inside the adapter and must not split a guarded pair of items.
        when {
            position < 0 || position >= adapter.itemCount -> {
                Timber.d("Ignoring placement request to %d outside of adapter size %d", position, adapter.itemCount)
            }
            isPositionGuarded(adapter, position) -> {
                Timber.d("Ignoring placement request because insertion point is guarded")
            }
            ad is NativoAdRequest.Response -> {
                if (ad.nativoAd.isAdContentAvailable) {
                    insertAd(adapter, position, ad.getStreamData(true))
                } else {
                    Timber.i("Skipping nativo ad placement because ad contains no content")
                }
                // Tracking runs even when the ad had no content. Then the id is that of the
                // existing item at the position, not an inserted ad.
                nativoTracker?.trackAd(adapter.getItemId(position).toInt(), ad.nativoAd)
            }
            else -> {
                // A null result from getStreamData means there is nothing to insert.
                ad.getStreamData(true)?.let { insertAd(adapter, position, it) }
            }
        }
    }

    private fun setupPlaceholders(
        placeholders: List<AdResponse.Stream>,
        adapter: StreamAdapter.Mutable,
        position: Int,
        nativoTracker: NativoTrackingHook?
    ) {
        // Every placeholder is checked against the same position; only Nativo placeholders get
        // tracking.
        placeholders.forEach { placeholder ->
            when {
                position >= 0 && position < adapter.itemCount -> {
                    when (placeholder) {
                        is NativoAdRequest.PlaceholderResponse -> {
                            Timber.d("Setting nativo tracker from placeholder at index:$position")
                            nativoTracker?.trackAd(adapter.getItemId(position).toInt(), placeholder.adResponse.nativoAd)
                        }
                        else -> Timber.w("Unexpected Placeholder ad type:" + placeholder.javaClass.simpleName + ". Ignoring.")
                    }
                }
                else -> {
                    Timber.d("Ignoring placeholder request at %d outside of adapter size %d", position, adapter.itemCount)
                }
            }
        }
    }

    private fun insertAd(adapter: StreamAdapter.Mutable, position: Int, ad: StreamData) {
        Timber.i("Placing ad at position %d : %s", position, ad.javaClass.canonicalName)
        // The data is added before notifyItemInserted, so the RecyclerView finds the new item when
        // it rebinds.
        adapter.addData(position, ad)
        adapter.notifyItemInserted(position)
    }

    /**
     * Inserting at position places the ad between items position-1 and position. Example: position
     * 5 is blocked if item 5 guards PREVIOUS or item 4 guards NEXT.
     */
    private fun isPositionGuarded(adapter: StreamAdapter, position: Int): Boolean {
        val adjacentAbove: StreamData? = getStreamData(adapter, position)
        val adjacentBelow: StreamData? = getStreamData(adapter, position - 1)
        return adjacentAbove?.let { StreamDataUtils.getGuardingDirection(it) } == StreamData.Guardable.Direction.PREVIOUS ||
            adjacentBelow?.let { StreamDataUtils.getGuardingDirection(it) } == StreamData.Guardable.Direction.NEXT
    }

    private fun getStreamData(adapter: StreamAdapter, position: Int): StreamData? {
        return when {
            // For an insert at 0, the item at position - 1 is -1, so this returns null and that
            // side counts as unguarded.
            adapter.itemCount <= 0 || position < 0 || position > adapter.itemCount -> null
            else -> adapter.getCell(position).data
        }
    }
}
