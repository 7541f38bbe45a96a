package com.obdaro.android.mln.views

import com.obdaro.android.mln.views.ScrimItemDecoration.Companion.clearScrim
import com.obdaro.android.mln.views.ScrimItemDecoration.Companion.setScrim
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Recycler
import androidx.recyclerview.widget.RecyclerView.SmoothScroller.ScrollVectorProvider
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.logBounds
import com.ixrotor.android.mln.kotlin.extensions.resName
import com.ixrotor.android.mln.kotlin.extensions.valueAt
import timber.log.Timber
import kotlin.properties.Delegates

/**
 * Business logic for a vertically paged list. It manages both a backing view and a footer peek when going from page
 * to page in the wider list.
 */
@SuppressLint("LogNotTimber")
class PagingLayoutManager(
        defaultPeekHeight: Int,
        private val isDebugMode: Boolean = false
) : RecyclerView.LayoutManager(), ScrollVectorProvider {

    /**
     * Private to the paging layout manager and holds the anchor state it needs during a layout pass. It is also what
     * gets saved as the instance state.
     */
    private data class State(
        val position: Int,
        val top: Int,
        val peekHeight: Int?
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(position)
            dest.writeInt(top)
            // A missing peek height is stored as -1
            dest.writeInt(peekHeight ?: -1)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val DEFAULT = State(0, 0, null)

            @JvmField
            val CREATOR = object : Parcelable.Creator<State> {
                override fun createFromParcel(source: Parcel?): State {
                    checkNotNull(source) { "Unable to restore object from null parcel" }
                    val position = source.readInt()
                    val top = source.readInt()
                    // Any negative stored value, including the -1 written for a missing peek,
                    // reads back as null. Zero and positive values are restored as they are.
                    val peekHeight = source.readInt().takeIf { it >= 0 }
                    return State(position, top, peekHeight)
                }

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }

    sealed class PageState {

        /**
         * Back style paging to the item above and stay sticky to the top edge
         */
        object Backing : PageState()

        /**
         * Base state that should peek with the current state of the page on the item below, the top is still visible
         * which allows it to be sticky if the footer is taller than the viewport
         */
        object Footer : PageState()

        /**
         * "Regular" state of an item to fill the entire view area
         */
        object Active : PageState()

        /**
         * Transition from a [Footer] and [Backing] state back to an [Active] state.
         *
         * This is actually an extra state - it allows the paged page to stay stuck to the top of the screen while
         * simultaneously scrolling the backing view up.
         *
         * The implementation of this state is left to the page implementation, [current] and [total] indicate the
         * pixel transition that the page should be in if it was simulating a scroll.
         */
        data class Transitioning(val current: Int, val total: Int, val toFooter: Boolean) : PageState()

        /**
         * Objects print their simple name. Transitioning keeps the data class output so its values
         * show in logs.
         */
        override fun toString(): String = if (this is Transitioning) super.toString() else javaClass.simpleName
    }

    interface PageController {
        /**
         * @param animate is used to inform views where the transition to the [Active] or [Footer] should animate or
         * jump to completion immediately. For example if the paged page is inflated from an adapter, then it should
         * jump to the correct state as it is now on the screen, but if the state is existing and transitioning between
         * the two then the page should animate.
         */
        fun onPageState(state: PageState, animate: Boolean)
        val peekHeight: Int?

        /**
         * When true, the page stops scrolling up once its bottom reaches the bottom of the layout (or its top reaches
         * the top) instead of scrolling on into the next page
         */
        val shouldPreventScrollingDown: Boolean

        class Default : PageController {
            override val peekHeight: Int? = null
            override val shouldPreventScrollingDown: Boolean = false

            override fun onPageState(state: PageState, animate: Boolean) {
            }

        }
    }

    fun interface OnActivePositionChangeListener {
        fun onActivePositionChanged(position: Int)
    }

    private var anchor: State = State.DEFAULT

    private val left get() = paddingLeft
    private val _top get() = paddingTop
    private val _bottom get() = height - paddingBottom

    /**
     * Held weakly so the manager does not keep its RecyclerView alive. It is cleared on detach.
     */
    private var recyclerView by WeakRef<RecyclerView>()

    private var velocity = 0f
    private var overscrollDirection: Int? = null
    private var shouldLockFling = true
    private var isSettlingToFooter: Boolean? = null

    /**
     * The "active" position which is the "main" position - as a page is being scrolled it's direct clients should be
     * informed that this is now active, but if a page is sticky on the footer, it should report as active
     */
    var activePosition by Delegates.observable(-1) { _, o, n ->
        if (o != n) {
            onActiveChangeListener?.onActivePositionChanged(n)
        }
    }
        private set

    /**
     * Set to listen to "active" position changes that only represent when the recyclerview's "main" page has changed.
     * This is similar to [RecyclerView.OnScrollListener] but only reports on changes to the position rather than
     * periodic updates as it scrolls
     */
    var onActiveChangeListener by WeakRef<OnActivePositionChangeListener>(null)

    /**
     * The default peek height to use when a paged view does not provide a peek height. Note that any view can provide
     * an override but if it doesn't then this will be used.
     */
    var defaultPeekHeight by Delegates.observable(defaultPeekHeight) { _, o, n ->
        if (o != n) {
            requestLayout()
        }
    }

    override fun onLayoutChildren(recycler: Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }

        detachAndScrapAttachedViews(recycler)

        // The saved anchor may point past a shrunken data set, so it is clamped. itemCount is
        // known to be non-zero at this point.
        val position = anchor.position.coerceIn(0 until state.itemCount)

        var top = anchor.top
        var peek = anchor.peekHeight
        if (position == 0) {
            // If at the top, force the top to show and drop the peek height
            top = anchor.top.coerceAtMost(_top)
            peek = null
        }
        // Store the clamped anchor state
        anchor = State(position, top, peek)

        val anchorView = getAnchorPageState(anchor).let { anchorPageState ->
            addRecycledView(recycler, anchorPageState, position, 0, left, top = top, bottom = null)
        }

        // If the anchor ISN'T at the top, then there is definitely a view to back as well
        if (top > _top) {
            // Index 0 keeps the backing view drawn beneath the anchor. The footer below is added
            // at childCount, so it is drawn on top.
            val backingView = addRecycledView(recycler, PageState.Backing, position - 1, 0, left, top = _top, bottom = null)
            positionBackingView(backingView, peek)
        }

        // Only peek the next item if at least part of it fits
        if (position < state.itemCount - 1 && getDecorBottom(anchorView) < _bottom) {
            val footerView = addRecycledView(recycler, PageState.Footer, position + 1, childCount, left, top = getDecorBottom(anchorView), bottom = null)
            positionFooterView(footerView, anchorView)

            // If the footer sits higher than its peek position, there is extra space at the bottom of the view...
            // offset the anchor down by the amount needed to bring the footer back to its peek position.
            val peekHeight = getPeekHeight(footerView)
            // This happens when the anchor is short enough to leave a gap below the footer's peek
            // line.
            if (getDecorTop(footerView) < _bottom - peekHeight) {
                val offset = _bottom - peekHeight - getDecorTop(footerView)

                // The extra pixel puts the anchor one past the computed offset. The footer is then
                // realigned below, because positionFooterView derives its top from the anchor's
                // new bottom.
                anchorView.offsetTopAndBottom(offset + 1)
                // Make sure the footer lines up to the new position of the anchor
                positionFooterView(footerView, anchorView)
            }
        }

        if (isDebugMode) Timber.d("layoutChildren anchorBottom is ${getDecorBottom(anchorView)}")

        publishAnchorState(state)
    }

    /**
     * Scrolls the anchor and its neighbouring views by [dy], tracking the overscroll direction and a smoothed
     * velocity in px/ms.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: Recycler, state: RecyclerView.State): Int {
        // With nothing attached there is no anchor view to move.
        if (childCount == 0 || state.itemCount == 0 || dy == 0) return 0

        val lockFling = shouldLockFling

        overscrollDirection?.let {
            // Prevent sticky situations by stopping the scroll when the overscroll is in the same direction as the
            // current scroll
            if (it * dy > 0) {
                // A fling still running in the blocked direction is stopped so it does not keep
                // feeding refused deltas.
                if (state.remainingScrollVertical != 0) {
                    recyclerView?.stopScroll()
                }
                return 0
            }
        }

        val consumed = when {
            // Scrolling towards the start - the contents move downwards revealing earlier items in the list
            dy < 0 -> offsetAnchorDown(-dy, recycler, lockFling)
            // Scrolling towards the end - the contents move upwards revealing later items in the list
            dy > 0 -> offsetAnchorUp(-dy, recycler, state.itemCount, lockFling)
            else -> 0
        }


        // Refresh the page state of the backing, footer and anchor views
        findViewByPosition(anchor.position - 1)?.let { getPagedControl(it)?.onPageState(PageState.Backing, animate = true) }
        // Every scroll pass pushes the state to the views around the anchor, with animation,
        // because their roles may have changed.
        findViewByPosition(anchor.position + 1)?.let { getPagedControl(it)?.onPageState(PageState.Footer, animate = true) }
        getPagedControl(findAnchor(anchor.position))?.let { it.onPageState(getAnchorPageState(anchor), animate = true) }

        // Only the part of dy that was not consumed is kept. For example, with dy = 50 of which 30
        // was consumed, consumed is -30 and 20 is stored. The next scroll in the same direction is
        // then refused at the top of this method.
        this.overscrollDirection = if (dy + consumed == 0) null else dy + consumed
        // Flip because scrolling down increments velocity
        val amount = (velocity * 3 + (-dy / 16f)) / 4
        velocity = amount

        if (isDebugMode) {
            val extra = overscrollDirection?.let { "(overscroll = $overscrollDirection)" }.orEmpty()
            Timber.d("Scrolled $dy ($velocity px/ms) $extra")
        }

        publishAnchorState(state)

        // consumed already has the opposite sign to dy, so negating it returns the scrolled amount
        // with dy's sign, as RecyclerView expects.
        return -consumed
    }

    /**
     * Shifts the anchor down by [offset], handing over to the view above once the anchor passes the end of its
     * transition range. Returns the amount of the offset that was consumed.
     */
    private fun offsetAnchorDown(offset: Int, recycler: Recycler, clampToAnchor: Boolean): Int {
        // Callers pass -dy for a negative dy, so offset is always positive here.
        if(offset <= 0) throw IllegalStateException("Unable to offset anchor down a negative amount, offset must be positive")

        var remainingScrollDown = offset
        var position = anchor.position
        var anchorPeek = anchor.peekHeight
        var canTerminateBeforeShowingFooter = clampToAnchor

        do {
            var anchorView = findAnchor(position)
            val searchRange = getTransitionRange(position, anchorPeek)

            val usedOffset: Int
            if (position == 0) {
                // Clamp it to not be less than the given top
                val clampedPosition = (getDecorTop(anchorView) + remainingScrollDown)
                    .coerceAtMost(_top)

                usedOffset = clampedPosition - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)

                // Stop scrolling once the first item reaches the top
                if (clampedPosition == _top) {
                    // Position 0 stops at _top, so the loop may end with scroll left over. That
                    // remainder becomes the overscroll.
                    canTerminateBeforeShowingFooter = true
                }
            } else if (getDecorTop(anchorView) < searchRange.first - 1) {
                // -1 to place the backing view "One before the shadow starts"
                val clampedPosition = (getDecorTop(anchorView) + remainingScrollDown).coerceAtMost(searchRange.first - 1)

                usedOffset = clampedPosition - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)
            } else {
                // Clamp to +1 so it goes "One past the shadow ends"
                val clampedPosition = (getDecorTop(anchorView) + remainingScrollDown).coerceAtMost(searchRange.last + 1)

                usedOffset = clampedPosition - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)

                // The anchor is reached, the view above can be set as the new anchor and shifted down
                if (clampedPosition == searchRange.last + 1) {
                    // Handing over drops the peek: the new anchor starts with no peek height,
                    // matching what scrollToPosition and layout at position 0 use.
                    position--
                    anchorPeek = null
                    anchorView = findViewByPosition(position) ?: addRecycledView(recycler, PageState.Active, position, 0, left, top = _top, bottom = null)
                }
            }

            // Keep the footer lined up under the anchor
            val footerView = findViewByPosition(position + 1)
            footerView?.let {
                positionFooterView(it, anchorView)
                // Remove the footer view once it drops below the bottom
                if (getDecorTop(it) > _bottom) {
                    // The footer is recycled once it is fully off screen, which keeps the attached
                    // set within the limit checked in publishAnchorState.
                    removeAndRecycleView(footerView, recycler)
                }
            }

            val backingView = findViewByPosition(position - 1)
            if (getDecorTop(anchorView) > _top) {
                // A backing view is needed whenever the anchor top is below _top, so one is added
                // if none is attached.
                positionBackingView(backingView ?: addRecycledView(recycler, PageState.Backing, position - 1, 0, left, top = _top, bottom = null), anchorPeek)
            }

            remainingScrollDown -= usedOffset

        } while (remainingScrollDown > 0 && !canTerminateBeforeShowingFooter)

        findAnchor(position).let {
            anchor = State(position, getDecorTop(it), anchorPeek)
        }

        return offset - remainingScrollDown
    }

    // Move bottom up - there are a number of conditions determined by the view - these will be
    // applied in order
    private fun offsetAnchorUp(offset: Int, recycler: Recycler, itemCount: Int, clampToAnchor: Boolean): Int {
        // Callers pass -dy for a positive dy, so offset is always negative here.
        if (offset >= 0) throw IllegalStateException("Unable to offset anchor up with a positive value")

        var position = anchor.position
        var anchorPeek = anchor.peekHeight
        var canTerminateBeforeScrollingFooter = clampToAnchor

        var remainingScroll = offset
        do {
            var anchorView = findAnchor(position)
            var footerView = findViewByPosition(position + 1)

            // When the anchor's bottom sits exactly on the footer's peek position, the footer is the view that should
            // be used as the anchor, so switch over to that view for bounds checking
            if (footerView != null && getDecorBottom(anchorView) == _bottom - getPeekHeight(footerView)) {
                position++

                anchorView = footerView
                footerView = null

                anchorPeek = getPeekHeight(anchorView)
            }

            val searchRange = getTransitionRange(position, anchorPeek)

            val usedOffset: Int
            // For the last item this is the top that puts its bottom on _bottom, never below _top.
            // For example, with _bottom 1000: a 600 px view gives 0 when _top is 0, and a 1500 px
            // view gives -500. Other items are only limited when their controller asks for it.
            val minimumTop = if (position != itemCount - 1) {
                if (getPagedControl(anchorView)?.shouldPreventScrollingDown == true) {
                    (_bottom - getDecorHeight(anchorView)).coerceAtMost(_top)
                } else {
                    null
                }
            } else {
                // If this is the last item, then it's top should always reach the bottom of the screen unless it is
                // sticky to the view about it
                (_bottom - getDecorHeight(anchorView)).coerceAtMost(_top)
            }
            // The pixel just past the range counts too, so an anchor resting at the end of a
            // transition can scroll back into it.
            if (getDecorTop(anchorView) in searchRange || getDecorTop(anchorView) == searchRange.last + 1) {
                // Clamp to one before the searchRange top (the decoration above the view) so it goes to "One before
                // the shadow starts", not further... when this overflows the next call will fall into the next
                // condition to knock the anchor view down
                val clampedPosition = (getDecorTop(anchorView) + remainingScroll).coerceAtLeast(searchRange.first - 1)
                usedOffset = clampedPosition - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)

                // If it's clamped to the position then it's scrolled as high as it can go.. which means that it
                // doesn't need to try to position a footer or anything since it's at the sticky end of it's scroll
                // (that isn't the top of the list view)
                if (clampedPosition == searchRange.first - 1) {
                    anchorPeek = null
                }
            } else if (minimumTop != null) {
                val clampedOffset = (getDecorTop(anchorView) + remainingScroll).coerceAtLeast(minimumTop)

                usedOffset = clampedOffset - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)

                if (clampedOffset == minimumTop) {
                    // When scrolling up, if the view landed at it's sticky position, then no further scrolling up
                    // should be allowed even if it can go beyond the visible range of the list
                    canTerminateBeforeScrollingFooter = true
                }
            } else if (getDecorBottom(anchorView) + remainingScroll > _bottom) {
                // Transitioning to showing the whole view on the screen
                // done solely by shifting it up by the remainingScroll
                usedOffset = remainingScroll
                anchorView.offsetTopAndBottom(usedOffset)
            } else {
                // Scroll up is at the bottom of the transitional range - in this state the footer should be put to
                // the bottom and the anchor scrolled until it's stopped by it
                if (footerView == null) {
                    footerView = addRecycledView(recycler, PageState.Footer, position + 1, childCount, left, top = _bottom, bottom = null)
                }
                // This is the top at which the anchor's bottom meets the footer's peek line. For
                // example: 1000 - 100 - 1500 = -600. Scrolling further up is clamped there, and
                // the next loop pass switches the anchor to the footer.
                val maximumTop = _bottom - getPeekHeight(footerView) - getDecorHeight(anchorView)
                val clampedOffset = (getDecorTop(anchorView) + remainingScroll).coerceAtLeast(maximumTop)

                usedOffset = clampedOffset - getDecorTop(anchorView)
                anchorView.offsetTopAndBottom(usedOffset)
            }


            // Remove the backing view once the anchor reaches the top, otherwise keep it positioned
            val backingView = findViewByPosition(position - 1)
            backingView?.let {
                if (getDecorTop(anchorView) <= _top) {
                    removeAndRecycleView(it, recycler)
                } else {
                    positionBackingView(backingView, anchorPeek)
                }
            }
            footerView?.let {
                positionFooterView(footerView, anchorView)
            }

            remainingScroll -= usedOffset

            // Keep going until we run out of distance to move or the anchor gets stuck at its minimum top
        } while (remainingScroll < 0 && !canTerminateBeforeScrollingFooter)

        findAnchor(position).let {
            anchor = State(position, getDecorTop(it), anchorPeek)
        }

        return offset - remainingScroll
    }

    private fun offsetWithTopLimit(view: View, offset: Int, limit: Int, max: Boolean, onLimit: (Int) -> Unit): Int {
        val usedOffset: Int
        val clampedPosition = (getDecorTop(view) + offset)
            .let { if(max) it.coerceAtMost(limit) else it.coerceAtLeast(limit) }

        usedOffset = clampedPosition - getDecorTop(view)
        view.offsetTopAndBottom(usedOffset)

        if (clampedPosition == limit) {
            onLimit(offset - usedOffset)
        }
        return usedOffset
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    /**
     * Resets [shouldLockFling] and the overscroll state whenever the scroll isn't settling.
     *
     * If the recyclerview settles into the transitional zone outside of a smooth scroll this launches the smooth
     * scroller to fix it
     */
    override fun onScrollStateChanged(state: Int) {
        if (isDebugMode) Timber.i("Scroll state changed to %s", when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> "idle"
            RecyclerView.SCROLL_STATE_DRAGGING -> "dragging"
            RecyclerView.SCROLL_STATE_SETTLING -> "settle"
            else -> "UNKNOWN STATE"
        })
        // A smooth scroll started by this class clears the lock. Reaching idle or drag after such
        // a scroll therefore does not start another settle.
        val fromSettle = !shouldLockFling
        // Any state other than settling ends the current gesture, so the fling lock and overscroll
        // tracking reset.
        if (state != RecyclerView.SCROLL_STATE_SETTLING) {
            shouldLockFling = true
            overscrollDirection = null
            isSettlingToFooter = null
        }

        // A settle is only considered on entering settling or idle, and not right after one of
        // this class's own smooth scrolls.
        if (fromSettle || state != RecyclerView.SCROLL_STATE_SETTLING && state != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }

        getChildAt(0)?.let {
            val range = getTransitionRange(anchor.position, anchor.peekHeight)
            if (anchor.top in range
                && !isSmoothScrolling) {
                settleScroll(it.context, range)
            }
        }
    }

    override fun startSmoothScroll(smoothScroller: RecyclerView.SmoothScroller) {
        // Once the lock is cleared, scroll passes stop clamping at the anchor boundaries, so the
        // smooth scroll can cross pages.
        shouldLockFling = false
        super.startSmoothScroll(smoothScroller)
    }

    override fun scrollToPosition(position: Int) {
        // Jumping always starts the page at offset 0 with no peek. onLayoutChildren then clamps
        // the position.
        anchor = State(position, 0, null)
        requestLayout()
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        // For the anchor's own position the vector is its current top, so a page below _top
        // scrolls up to it. For other positions only the sign of the index difference matters.
        val vector = if (targetPosition == anchor.position) {
            findViewByPosition(anchor.position)?.let { getDecorTop(it) } ?: 0
        } else {
            targetPosition - anchor.position
        }

        return PointF(0f, vector.toFloat())
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        if (position in 0 until state.itemCount) {
            startSmoothScroll(SmoothScroller(recyclerView.context, position, _top))
        } else {
            Timber.w("Ignoring attempt to smooth scroll to position $position (!in 0 until ${state.itemCount})")
        }
    }

    /**
     * Prefetches the item before or after the anchor depending on the scroll direction
     */
    override fun collectAdjacentPrefetchPositions(dx: Int, dy: Int, state: RecyclerView.State, layoutPrefetchRegistry: RecyclerView.LayoutManager.LayoutPrefetchRegistry) {
        val anchorView = findViewByPosition(anchor.position)

        if (childCount == 0 || dy == 0 || anchorView == null) return

        // Calculate the proposed top and bottom of the anchor view after the scroll
        val decorTop = getDecorTop(anchorView)
        val anchorTop = decorTop - dy
        val anchorBottom = anchorTop + getDecorHeight(anchorView)

        val viewTopGap: Int
        val nextPosition: Int
        if (dy < 0) {
            viewTopGap = _top - anchorTop
            nextPosition = anchor.position - 1
        } else {
            viewTopGap = anchorBottom - _bottom
            nextPosition = anchor.position + 1
        }

        if (nextPosition in 0 until state.itemCount) {
            // Prefetching starts once the next page is within a quarter of the layout height of
            // being revealed. For example, with height 1000 and a gap of 400, the distance passed
            // is 150. A gap already inside that quarter gives 0.
            layoutPrefetchRegistry.addPosition(nextPosition, (viewTopGap - height / 4).coerceAtLeast(0))
        }
    }

    override fun onSaveInstanceState(): Parcelable? = anchor

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)

        // Any parcelable that is not this class's State resets to the top of the list.
        anchor = state as? State ?: State.DEFAULT
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false

    private fun getFooterLimit(anchor: State): Int? {
        // footerHeight is always 0, so this is the anchor top at which its bottom would sit on the
        // peek line. With no peek height it is null.
        return anchor.peekHeight?.let { _bottom - it - footerHeight }
    }

    private fun getTransitionRange(anchorPosition: Int, peekHeight: Int?): IntRange {
        val end = if (peekHeight != null) {
            // The peek is right because it is the visible space on the bottom - when the top of the next view
            // is equal to the "bottom" then the transition is over
            _bottom - peekHeight
        } else if (anchorPosition == 0) {
            _bottom
        } else {
            findViewByPosition(anchorPosition - 1)?.let { getDecorBottom(it).coerceAtMost(_bottom) } ?: _bottom
        }
        // Both _top and end are excluded. With _top = 0, _bottom = 1000 and peek 100 the range is
        // 1..899. So range.first - 1 is _top and range.last + 1 is end, the two resting positions
        // around a transition.
        return (_top + 1) until end
    }

    private fun isInTransition(anchor: State): Boolean {
        return anchor.top in getTransitionRange(anchor.position, anchor.peekHeight)
    }

    private fun getAnchorPageState(anchor: State): PageState {
        val range = getTransitionRange(anchor.position, anchor.peekHeight)
        val footerLimit = getFooterLimit(anchor)
        // A settle back to the backing view also counts as footer-bound, even before the top
        // passes the limit.
        val footerBound = footerLimit != null && (anchor.top > footerLimit || isSettlingToFooter == true)

        return when (anchor.top) {
            in range -> PageState.Transitioning(anchor.top, range.last, footerBound)
            else -> PageState.Active
        }
    }

    private fun settleScroll(context: Context, range: IntRange) {
        val T = anchor.top.toFloat()
        val V = velocity

        val S = 300 // Time in ms over which the current velocity is projected
        val t = S

        val P = (T + V * t).toInt() // Position that we expect to coast to
        val M = range.valueAt(0.5f)
        // The window spans one full layout height ending at the last transition pixel, so it can
        // start above _top.
        val footerRange = (range.last - height)..range.last
        // P is the top projected 300 ms ahead. When P lands in the last screen-height of the
        // range, the choice falls back to which half the current top is in. Otherwise the anchor
        // is kept only when P is above that window. For example, with range 1..899 and height
        // 1000, footerRange is -101..899, so P values above 899 settle to the backing view.
        val settleToAnchor = if (P in footerRange) anchor.top < M else P < footerRange.first

        val settleTo = if (settleToAnchor) {
            // Settle flight to near the anchor's final position
            SmoothScroller(context, anchor.position, range.first - 1)
        } else {
            // Settle back to the backing view's upper position
            val backingView = findViewByPosition(anchor.position - 1)
                    ?: throw IllegalStateException("Settling to backing view that can't be found")

            // The backing view must be attached here. The settle path is only reached while the
            // anchor top is in the transition range, which is when layout adds a backing view.
            SmoothScroller(context, anchor.position - 1, getDecorTop(backingView))
        }

        // Only start a scroll if the target differs from the current anchor position or top
        if (anchor.top != settleTo.targetTop
                || anchor.position != settleTo.targetPosition) {
            if (isDebugMode) {
                Timber.i("Starting $settleTo(${anchor.top} @ $V px/ms " +
                        "in [ ${range.valueAt(0.3f)} | ${range.valueAt(0.5f)} | ${range.valueAt(0.7f)} ])")
            }
            // A target above the anchor means the settle goes back to the backing view.
            // getAnchorPageState then reports the transition as footer-bound while this is set.
            isSettlingToFooter = settleTo.targetPosition < anchor.position
            startSmoothScroll(settleTo)
        }
    }

    private fun getDecorTop(view: View) = getDecoratedTop(view)

    private fun getDecorBottom(view: View) = getDecoratedBottom(view)

    private fun getDecorHeight(view: View) = getDecoratedMeasuredHeight(view)

    private fun getAllViews(): List<View> = (0 until childCount).mapNotNull { getChildAt(it) }

    private fun getPagedControl(view: View): PageController? {
        return if (view is PageController) view
        else view.getTag(R.id.paging_layout_header) as? PageController
    }

    private val footerHeight: Int
        get() = 0

    /** The peek height of [view]'s page. */
    internal fun calculatePeekHeight(view: View): Int = getPeekHeight(view)

    private fun getPeekHeight(view: View): Int {
        val peekHeight = getPagedControl(view)?.peekHeight ?: defaultPeekHeight
        // A zero or negative peek, whether from a controller or the default, fails here.
        check(peekHeight > 0) { "Peek height from ${logBounds(view)} is invalid ($peekHeight) - must be > 0 or null" }
        return peekHeight
    }

    private fun getViewLogString(view: View?): String = if (view != null) "<[${getPosition(view)}] ${view.javaClass.simpleName}@${"%08x".format(view.hashCode())} ${getDecorTop(view)} - ${getDecorBottom(view)} (${resName(view)})>"
    else "[no view]"

    private fun findAnchor(anchorPosition: Int): View {
        return findViewByPosition(anchorPosition)
                ?: run {
                    Timber.w("Failed to find anchor for position $anchorPosition .. current state is $anchor")
                    Timber.w("attached views are: \n- ${getAllViews().asSequence().map(::getViewLogString).joinToString("\n- ")}")
                    throw IllegalStateException("crashing because anchor position isn't tracking an attached view")
                }
    }

    /**
     * Reports the space left in the layout once [view] and the next page's peek are both shown. May be zero if there
     * is no breathing room.
     *
     *┌─────────────────────────────────────────────────────┐
     *│                ⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇⬇                  │
     *│    ╔═════════════════════════════════════╗          │
     *│    ║                                     ║          │
     *│    ║                View                 ║          │
     *│    ║                                     ║          │
     *│    ╚════════════════════════════════════ ╝          │
     *│       <- getPagedPadding -> <- nextPeekHeight ->    │
     *└─────────────────────────────────────────────────────┘
     */
    private fun getPagedPadding(view: View, nextPeekHeight: Int): Int {
        // With a 1000 px layout, a 700 px view and a 100 px peek, this leaves 200 px. A view
        // taller than the space left gives 0.
        return (_bottom - _top - (getDecorHeight(view) + nextPeekHeight)).coerceAtLeast(0)
    }

    private fun positionBackingView(backingView: View, anchorPeek: Int?) {
        val backingTop = if (anchorPeek == null) {
            _top
        } else {
            // Place the backing view so it ends above the anchor's peek and the paged padding
            val pagedPadding: Int = getPagedPadding(backingView, anchorPeek)

            // The backing view's bottom plus the padding plus the peek reach _bottom, which
            // reproduces the footer placement used for the page above.
            _bottom - anchorPeek - pagedPadding - getDecorHeight(backingView)
        }
        backingView.offsetTopAndBottom(backingTop - getDecorTop(backingView))
    }

    /**
     * +---------------------+ ⬅ layout top
     * |  anchor top         |
     * |                     |
     * |  ___________________|
     * |  ________________============ ⬅ anchor bottom
     * |  |                |         |
     * |  |                |     paged padding
     * |  |                |         +
     * |  |                |      foot view peek
     * |  |                |         |
     * |  |________________|
     * |        ===================== ⬅ footer top
     * |        |                 |
     * |        |                 |
     * |        |                 |
     * +--------+-----------------+
     */
    private fun positionFooterView(footerView: View, anchorView: View) {
        val nextPeekHeight = getPeekHeight(footerView)
        val pagedPadding = getPagedPadding(anchorView, nextPeekHeight)
        // Place the footer below the anchor, after any paged padding
        footerView.offsetTopAndBottom(getDecorBottom(anchorView) + pagedPadding - getDecorTop(footerView))
    }

    private fun addRecycledView(recycler: Recycler, pageState: PageState, position: Int, index: Int, left: Int, top: Int? = null, bottom: Int? = null): View {
        val view = recycler.getViewForPosition(position)
        val controller = getPagedControl(view)
        // Views coming from the adapter jump straight to their state without animating.
        controller?.onPageState(pageState, false)

        addView(view, index)
        measureChildWithMargins(view, 0, 0)

        val viewTop = when {
            top != null -> top
            bottom != null -> bottom - getDecoratedMeasuredHeight(view)
            else -> throw IllegalStateException("addRecycledView requires either a top or bottom to layout view")
        }
        // Exactly one of top or bottom decides placement, and top wins when both are given.
        val viewBottom = if (top != null) top + getDecoratedMeasuredHeight(view) else bottom!!

        layoutDecoratedWithMargins(
                /* child = */ view,
                /* left = */ left,
                /* top = */ viewTop,
                /* right = */ left + getDecoratedMeasuredWidth(view),
                /* bottom = */ viewBottom
        )

        return view
    }

    /**
     * Update the recyclerview [activePosition] as well as the scrim given everything that has changed.
     *
     * While the anchor is transitioning the previously active position is kept, otherwise the anchor position
     * becomes the active position.
     */
    private fun publishAnchorState(state: RecyclerView.State) {
        val isInTransition = isInTransition(anchor)
        val anchorPosition = when {
            state.itemCount == 0 -> RecyclerView.NO_POSITION
            // During a transition the previous active position is kept, so listeners only hear of
            // settled pages.
            isInTransition -> activePosition
            else -> anchor.position
        }
        val hasPositionChanged = anchorPosition != activePosition

        // Update the active position before updating the scrim
        activePosition = anchorPosition

        if (isInTransition) {
            // The scrim covers the page behind the anchor and is only shown while a peek height is
            // set.
            state.setScrim(anchor.position - 1, anchor.peekHeight != null)
        } else {
            state.clearScrim()
        }

        if (isDebugMode) {
            if (hasPositionChanged) {
                Timber.i("Updating active position to $anchorPosition")
            }
            val footerView = findViewByPosition(anchor.position + 1)
            Timber.v("""
                
                Publish: $anchor | velocity $velocity | layout $_top - $_bottom (height $height) | Views $childCount
                [active $activePosition | lock $shouldLockFling | over $overscrollDirection | state ${getAnchorPageState(anchor)}]
                - backing: ${findViewByPosition(anchor.position - 1)?.let { logBounds(it) }}
                - anchor : ${logBounds(findAnchor(anchor.position))}
                - footer : ${footerView?.let { logBounds(it) }}${footerView?.let { " (peek = ${getPeekHeight(it)})" } ?: " "}
                
            """.trimIndent())
        }

        // At most a backing view, an anchor and a footer can be attached at once. More than three
        // means a view was not recycled.
        check(childCount <= 3) {
            """
        View leak... too many attached views ($childCount) attached views are:
        - ${getAllViews().asSequence().map(::getViewLogString).joinToString("\n -")}
        """.trimIndent()
        }
    }

    companion object {
        @JvmStatic
        fun setPageController(view: View, control: PageController) {
            view.setTag(R.id.paging_layout_header, control)
        }
    }

    @SuppressLint("LogNotTimber")
    class SmoothScroller(context: Context, position: Int, val targetTop: Int) : LinearSmoothScroller(context) {
        init {
            targetPosition = position
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Multiplying the time per pixel by 5 makes these scrolls five times slower than the
            // default.
            return super.calculateSpeedPerPixel(displayMetrics) * 5
        }

        private fun getLayout(): PagingLayoutManager? = layoutManager as? PagingLayoutManager

        override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
            getLayout()?.let { layout ->
                if (layout.canScrollVertically()) {
                    val dtop = targetTop - layout.getDecoratedTop(view)
                    return if (targetPosition < layout.anchor.position) {
                        val range = layout.getTransitionRange(layout.anchor.position, layout.anchor.peekHeight)

                        // When smooth scrolling above itself, don't plop back to the beginning of the pre-transition,
                        // start from the parent top and continue until the scroll is complete.
                        dtop + (range.last + 1 - layout.anchor.top)
                    } else {
                        dtop
                    }
                }
            }

            return 0
        }

        override fun toString(): String {
            return "<SmoothScroller[${hashCode().toString(16)}] target=$targetPosition@$targetTop>"
        }
    }
}
