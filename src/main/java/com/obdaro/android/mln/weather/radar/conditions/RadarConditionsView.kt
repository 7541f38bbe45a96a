/*
 * Draws a floating card with a location-selection button and, when conditions are bound, a place
 * name, a weather icon and a temperature. bindConditions shows or hides the detail views.
 * onMeasure and onLayout then size and place the children by hand, and treat the divider's
 * visibility as the sign that details are present. onClick sends card taps and button taps to the
 * listener as separate callbacks.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.placeView
import com.ixrotor.android.mln.kotlin.extensions.resName
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso

class RadarConditionsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener {

    /**
     * Receives taps on the whole card and on the location button; the view holds it through the
     * WeakRef delegate.
     */
    interface ConditionsListener {
        fun onConditionsClick()
        fun onSelectLocationClick()
    }

    private val theme = MobileLocalNews.getAppThemeTinter()
    private val dividerView: View
    private val targetLocationView: ImageView
    private val conditionIconView: ImageView
    private val locationNameView: TextView
    private val temperatureView: TextView
    /**
     * Reused by onLayout to carry the position for the next child, so no Point is allocated on
     * each layout pass.
     */
    private val layoutCursor = Point(0, 0)

    var listener: ConditionsListener? by WeakRef(null)

    private var buttonPadding: Int = 0
    /**
     * Written in onMeasure and read in onLayout, so they always describe the last measure pass;
     * both are zero when details are hidden.
     */
    private var locationWidth: Int = 0
    private var detailWidth: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_radar_conditions, this, true)
        setBackgroundResource(R.drawable.drawable_floating_shadow)
        setOnClickListener(this)
        theme.tintForeground(this)

        targetLocationView = findTypedView(R.id.select_location_icon)
        targetLocationView.setColorFilter(theme.tintFilter())
        targetLocationView.background = targetLocationView.background?.let { theme.tintDrawable(it) }
        targetLocationView.setOnClickListener(this)


        dividerView = findTypedView(R.id.divider)
        conditionIconView = findTypedView(R.id.condition_icon)
        locationNameView = findTypedView(R.id.location_name)
        temperatureView = findTypedView(R.id.temperature)

        val density = context.resources.displayMetrics.density
        // This is 16 dp in pixels. onMeasure adds it on both sides of the location button, and
        // onLayout uses it as the starting x.
        buttonPadding = (16 * density).toInt()
    }

    private inline fun <reified T : View> findTypedView(id: Int): T =
            findViewById<View>(id) as? T
                    ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

    fun bindConditions(conditions: WeatherConditionsPresenter.CurrentConditions?) {
        val picasso = Picasso.get()
        dividerView.bindOrHide(conditions)
        // When bindOrHide on the icon returns null, any Picasso request still pending for the icon
        // view is cancelled, so a load from an earlier bind does not keep running.
        if (conditionIconView.bindOrHide(conditions) {
                    setImageDrawable(null)
                    picasso.load(it.iconUrl).fit().centerInside().into(this)}==null) {
            picasso.cancelRequest(conditionIconView)
        }
        locationNameView.bindOrHide(conditions) { text = it.name }
        temperatureView.bindOrHide(conditions) {
            text = context.getString(R.string.temperature, it.temperature)}
    }

    override fun onClick(v: View?) {
        // Both the card and the location button use this listener; a click from any other view
        // throws.
        when (v?.id) {
            id -> listener?.onConditionsClick()
            targetLocationView.id -> listener?.onSelectLocationClick()
            else -> throw IllegalStateException("Unknown view was clicked ${resName(v)}")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(targetLocationView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(dividerView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(locationNameView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(conditionIconView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(temperatureView, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Width is the button plus padding on both sides. When details are shown, it adds the
        // divider and the wider of the name and the icon-plus-temperature row. E.g. a 48 px button
        // with 32 px padding gives 112, a 1 px divider makes 113, and a 120 px name against a
        // 40+60 px row adds 120, for 233. Height is taken straight from the parent's spec.
        var measureWidth = targetLocationView.let {
            it.measuredWidth + MeasureUtils.getMarginWidth(it) + buttonPadding * 2
        }
        if (dividerView.visibility != View.GONE) {
            measureWidth += dividerView.let {
                it.measuredWidth + MeasureUtils.getMarginWidth(it)
            }
            locationWidth = locationNameView.let {
                it.measuredWidth + MeasureUtils.getMarginWidth(it)
            }
            detailWidth = conditionIconView.let {
                it.measuredWidth + MeasureUtils.getMarginWidth(it)
            } + temperatureView.let {
                it.measuredWidth + MeasureUtils.getMarginWidth(it)
            }
            measureWidth += Math.max(locationWidth, detailWidth)
        } else {
            locationWidth = 0
            detailWidth = 0
        }
        setMeasuredDimension(measureWidth, heightSize)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutCursor.set(buttonPadding, paddingTop)
        targetLocationView.placeView(layoutCursor)
        // Details are placed only when the divider is VISIBLE.
        if (dividerView.visibility == View.VISIBLE) {
            layoutCursor.y = paddingTop
            dividerView.placeView(layoutCursor)

            // The icon and temperature row begins at the name's measured height plus its vertical
            // margins.
            val nextLine = locationNameView.measuredHeight + MeasureUtils.getMarginHeight(locationNameView)

            // Whichever row is wider is placed first after the divider. The cursor then moves back
            // by the other row's width before the narrower row is placed, so both rows are laid
            // out from where the wider one ended.
            if (locationWidth > detailWidth) {
                layoutCursor.y = paddingTop
                locationNameView.placeView(layoutCursor)
                layoutCursor.x -= detailWidth
                layoutCursor.y = nextLine
                conditionIconView.placeView(layoutCursor)
                layoutCursor.y = nextLine
                temperatureView.placeView(layoutCursor)
            } else {
                layoutCursor.y = nextLine
                conditionIconView.placeView(layoutCursor)
                layoutCursor.y = nextLine
                temperatureView.placeView(layoutCursor)
                layoutCursor.x -= locationWidth
                layoutCursor.y = paddingTop
                locationNameView.placeView(layoutCursor)
            }
        }
    }
}
