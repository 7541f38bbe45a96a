/*
 * Registers itself on the given RecyclerView when constructed. Each attached child widens a
 * min/max range of adapter positions, and any scroll-state change sets a flag. sendMetric reports
 * the width of that range as a stream-scroll event to the session and the tracking use case, then
 * resets all three fields. clear sends a final metric and unregisters both listeners, so the
 * RecyclerView stops holding this object.
 */
package com.obdaro.android.mln.articles

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Subcategory

import kotlin.math.max
import kotlin.math.min

class ScrollMetric(
        val subcategory: Subcategory,
        val recyclerView: RecyclerView) : RecyclerView.OnScrollListener(), RecyclerView.OnChildAttachStateChangeListener {
    private var minPosition = Int.MAX_VALUE
    private var maxPosition = Int.MIN_VALUE
    /**
     * Children attached by layout alone widen the range, but nothing is sent until a scroll-state
     * change sets this flag.
     */
    private var scrolled = false

    init {
        recyclerView.addOnScrollListener(this)
        recyclerView.addOnChildAttachStateChangeListener(this)
    }

    fun sendMetric() {
        // For example, children at positions 0 through 5 attached and one scroll-state change give
        // a distance of 5; without a scroll-state change the range is discarded.
        if (scrolled && Int.MAX_VALUE != minPosition && Int.MIN_VALUE != maxPosition) {
            val distance = maxPosition - minPosition
            val session = MLNSession.getExistingInstance(recyclerView.context)
            session.recordEvent(session.eventFactory.createStreamScrollEvent(subcategory, distance))
            TrackEventUseCase().invoke(CustomEventDataMapper.mapStreamScrollEvent(subcategory.name,
                    subcategory.subcategoryType, distance))
        }
        minPosition = Int.MAX_VALUE
        maxPosition = Int.MIN_VALUE
        scrolled = false
    }

    fun clear() {
        // The metric is sent before the listeners are removed, so the range gathered so far is
        // reported.
        sendMetric()
        recyclerView.removeOnScrollListener(this)
        recyclerView.removeOnChildAttachStateChangeListener(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Any state transition counts, including a return to idle.
        scrolled = true
    }

    override fun onChildViewAttachedToWindow(childView: View) {
        val adapterPosition = recyclerView.getChildAdapterPosition(childView)
        // Children whose adapter position can't be resolved report NO_POSITION and are left out of
        // the range.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            minPosition = min(adapterPosition, minPosition)
            maxPosition = max(adapterPosition, maxPosition)
        }
    }

    override fun onChildViewDetachedFromWindow(childView: View) {
        // Nothing to track here.
    }

}
