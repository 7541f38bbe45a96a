/*
 * Shows as many daily forecast cells as fit side by side, spreading them across the width with
 * equal gaps. setForecastData copies the list and calls syncAttachedViews, which adds or removes
 * DayView children, reusing a scrap pool, and binds each one to the forecast at its index.
 * onMeasure uses the widest measured cell to set the capacity and the leftover space, and onLayout
 * places the cells using those values. Capacity starts at zero, so the first sync attaches
 * nothing. The view then settles over several passes: layout posts a new sync whenever the child
 * count differs from min(capacity, data size).
 */
package com.obdaro.android.mln.weather.homescreen

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.kotlin.immutableCopy
import com.obdaro.android.mln.weather.WeatherUtils
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

/**
 * A [ViewGroup] which lays out `N` child views evenly.
 */
class WeatherForecastView @JvmOverloads constructor(
        context: Context,
        attrSet: AttributeSet? = null,
        defStyle: Int = 0
) : ViewGroup(context, attrSet, defStyle) {

    /**
     * Children currently added, in display order; index i shows forecastData[i].
     */
    private val attachedViews = mutableListOf<DayView>()
    /**
     * Detached cells kept for reuse instead of inflating new ones.
     */
    private val scrapViews = mutableListOf<DayView>()
    /**
     * Smallest gap in pixels allowed between two cells; it decides whether the last cell still
     * fits.
     */
    private val minCellPadding = context.resources.getDimension(R.dimen.weather_forecast_inner_padding).toInt()

    private var forecastData = emptyList<WeatherWidgetData.Forecast>()

    /**
     * Capacity computed in onMeasure; 0 until the first measure.
     */
    private var maxAttachedViews = 0
    /**
     * Total horizontal space left after the cells; onLayout splits it among the gaps.
     */
    private var internalPadding = 0
    /**
     * Every cell gets a slot this wide, even if its own content is narrower.
     */
    private var viewMaxWidth = 0

    /**
     * Slot rectangle reused for each cell and moved right after each one, so layout does not
     * allocate.
     */
    private val childFrame = Rect()

    /**
     * Receives each cell's centered bounds from Gravity.apply.
     */
    private val layoutFrame = Rect()

    fun setForecastData(data: List<WeatherWidgetData.Forecast>) {
        forecastData = data.immutableCopy()

        syncAttachedViews()
    }

    /**
     * Target count is min(capacity, data size), so binding by index below never reads past the end
     * of forecastData.
     */
    private fun syncAttachedViews() {
        //Calculate the number of views we want to show.
        val target = min(maxAttachedViews, forecastData.size)

        //Detach any views.
        while (attachedViews.size > target) {
            // Cells are taken from the front. This is fine because every cell is rebound
            // afterwards.
            attachedViews.removeAt(0).also {
                it.detachFrom(this)
                scrapViews.add(it)
            }
        }

        //Reattach from the scrap views.
        while (attachedViews.size < target && scrapViews.isNotEmpty()) {
            scrapViews.removeAt(0).also {
                it.attachTo(this@WeatherForecastView)
                attachedViews.add(it)
            }
        }

        //Inflate new views.
        //NOTE: Only lazy-ify this because we avoids an allocation in the view pooling code.
        val inflater by lazy { LayoutInflater.from(context) }
        // The inflater is only created if this loop runs, that is, when the scrap pool could not
        // supply enough cells.
        while (attachedViews.size < target) {
            attachedViews.add(DayView(inflater, this).apply {
                attachTo(this@WeatherForecastView)
            })
        }

        //Free up any scrap views.
        if (attachedViews.size == maxAttachedViews && scrapViews.isNotEmpty()) {
            // When the count equals capacity, no sync can ask for more cells until capacity grows,
            // so the pool is dropped.
            scrapViews.clear()
        }

        //Use the data.
        attachedViews.forEachIndexed { index, dayView ->
            dayView.bind(forecastData[index])
        }
    }

    /**
     * Each child is measured with this view's own specs minus padding. The requested size is the
     * sum of child widths and the tallest child height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var contentWidth = 0
        var maxMeasuredHeight = 0
        var maxChildWidth = 0

        attachedViews.forEach {
            //Measure the child.
            measureChild(it.rootView, widthMeasureSpec, heightMeasureSpec)
            // Copies the cell root's measured size into the DayView.
            it.computeBounds()

            contentWidth += it.measuredWidth

            maxChildWidth = max(maxChildWidth, it.measuredWidth)

            maxMeasuredHeight = max(maxMeasuredHeight, it.measuredHeight)
        }

        val totalRequestedWidth = paddingLeft + paddingRight + contentWidth
        val totalRequestedHeight = paddingTop + paddingBottom + maxMeasuredHeight

        //Claim our dimensions.
        val finalWidth = MeasureUtils.clampToSpec(totalRequestedWidth, widthMeasureSpec)
        val finalHeight = MeasureUtils.clampToSpec(totalRequestedHeight, heightMeasureSpec)

        //Determine how many views we'll interact with.
        val totalAvailableHorizontal = (finalWidth - paddingLeft - paddingRight)

        viewMaxWidth = maxChildWidth

        // Example: 300 px available, widest cell 80, minCellPadding 16. Three cells fit with 60 px
        // left, and 60 ≥ 16×2, so capacity is 3. With 250 px available, 10 < 32, so capacity drops
        // to 2. With no children, the width is 0 and capacity becomes 1, so one cell can be
        // attached and measured.
        maxAttachedViews = when (maxChildWidth) {
            0 -> 1
            else -> {
                val numViews = totalAvailableHorizontal / maxChildWidth

                //Drop a view if we wouldn't have enough space to put one in between each child.
                when {
                    totalAvailableHorizontal % maxChildWidth < minCellPadding * (numViews - 1) -> numViews - 1
                    else -> numViews
                }
            }
        }

        val totalChildWidth = (viewMaxWidth * maxAttachedViews)

        // Example above: 300 − 80×3 = 60.
        internalPadding = (totalAvailableHorizontal - totalChildWidth)

        setMeasuredDimension(finalWidth, finalHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // Capacity may have shrunk below the child count before the posted sync runs.
        val numAttached = min(attachedViews.size, maxAttachedViews)

        // Example: 60 px over 3 cells gives 30 px per gap. With one cell the value only shifts the
        // slot after that cell, so the cell stays in the first slot.
        val paddingBetweenItem = when {
            numAttached > 1 -> internalPadding / (numAttached - 1)
            else -> internalPadding
        }

        // First slot: widest-cell width and the full inner height.
        childFrame.set(
                paddingLeft,
                paddingTop,
                paddingLeft + viewMaxWidth,
                measuredHeight - paddingBottom)

        attachedViews.withIndex().forEach { (index, child) ->
            if (index < numAttached) {
                child.isVisible = true

                // Narrower cells are centered inside their slot.
                child.layout(childFrame, layoutFrame)

                childFrame.offset(viewMaxWidth + paddingBetweenItem, 0)
            } else {
                // Cells beyond capacity are hidden until the posted sync removes them.
                child.isVisible = false
            }
        }

        val expectedViewSize = min(maxAttachedViews, forecastData.size)

        if (attachedViews.size != expectedViewSize) {
            // Children are changed after this layout pass instead of during it. The resulting
            // layout repeats the check until the counts agree.
            post {
                syncAttachedViews()
            }
        }
    }

    /**
     * Plain holder, not a View: it wraps one inflated cell layout and its subviews.
     */
    private class DayView(inflater: LayoutInflater, container: ViewGroup) {

        /**
         * Inflated without attaching; attachTo adds it to the parent later.
         */
        val rootView: ConstraintLayout = inflater.inflate(R.layout.weather_widget_day_view, container, false) as ConstraintLayout

        /**
         * Each lookup fails immediately, naming the resource entry, if the id is missing or has
         * the wrong type.
         */
        val title: TextView = rootView.findViewById<View>(R.id.date_text) as? TextView
                ?: error("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.date_text) + " and type TextView")

        val icon: ImageView = rootView.findViewById<View>(R.id.weather_icon) as? ImageView
                ?: error("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.weather_icon) + " and type ImageView")

        val temp: TextView = rootView.findViewById<View>(R.id.temp_text) as? TextView
                ?: error("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.temp_text) + " and type TextView")

        /**
         * Changes the root's visibility only on an actual change, switching between VISIBLE and
         * GONE.
         */
        var isVisible: Boolean by Delegates.observable(true) { _, old, new ->
            if (old != new) {
                rootView.visibility = if (new) View.VISIBLE else View.GONE
            }
        }

        var measuredWidth = 0
            private set

        var measuredHeight = 0
            private set

        fun attachTo(parent: ViewGroup) {
            parent.addView(rootView)
        }

        fun detachFrom(parent: ViewGroup) {
            parent.removeView(rootView)
        }

        fun bind(forecast: WeatherWidgetData.Forecast) {
            title.text = forecast.dayOfWeek
            // Accessibility text uses the full day name expanded from the three-letter label.
            title.contentDescription = WeatherUtils.getFullDayNameFromThreeLetterName(forecast.dayOfWeek)

            temp.text = temp.resources.getString(R.string.temperature_format, forecast.temperature)

            // Picasso loads the icon URL, scaled to fit the ImageView bounds without cropping.
            Picasso.get()
                    .load(forecast.iconUrl)
                    .fit()
                    .centerInside()
                    .into(icon)
        }

        fun computeBounds() {
            //XXX: Just use the anchor's dimensions since it's the only view we have.
            measuredWidth = max(0, rootView.measuredWidth)
            measuredHeight = 0 + rootView.measuredHeight
        }

        /**
         * Centers the root's measured size in container, writes the result into cursor, then lays
         * the root out there.
         */
        fun layout(container: Rect, cursor: Rect) {

            //Pick our location in the container.
            Gravity.apply(Gravity.CENTER,
                    rootView.measuredWidth,
                    rootView.measuredHeight,
                    container,
                    cursor)

            rootView.layout(cursor.left, cursor.top, cursor.right, cursor.bottom)
        }
    }
}
