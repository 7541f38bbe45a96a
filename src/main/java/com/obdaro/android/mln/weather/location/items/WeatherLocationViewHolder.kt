/*
 * Binds one weather-location row in a stream list. A presenter pushes the location name,
 * conditions, temperature and push-alert state into this view through the
 * WeatherLocationPresenter.View callbacks, and taps on the row or the bell go back to that
 * presenter. setLocationInfo builds a title span builder that setTint later recolours, so the
 * cached builder and the current debug span are state shared by those two calls. While the row is
 * visible, onVisibilityChange keeps one subscription to the push stream that refreshes the bell
 * state. The nested Factory inflates the cell layout and passes its listener and debug flag to
 * each holder.
 */
package com.obdaro.android.mln.weather.location.items

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.push.Subscribable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.kotlin.extensions.setSpan
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.SelectedItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * When debug is true, the channel id is appended to the title line and coloured by debugSpan.
 */
class WeatherLocationViewHolder constructor(
    itemView: View,
    listener: OnSelectedListener?,
    private val debug: Boolean
)
    : PresentableViewHolder<WeatherLocationPresenter.View, WeatherLocationPresenter>(itemView),
        WeatherLocationPresenter.View,
        StreamTintHook.Tintable,
        SelectedItemDecoration.Selectable,
        Subscribable {

    /**
     * Called from setSelected only when a selection is new.
     */
    interface OnSelectedListener {

        fun onLocationSelected()

    }

    /**
     * Read through the WeakRef delegate and used as nullable, so every call goes through a safe
     * call.
     */
    private val listener by WeakRef(listener)

    private val locationNameView: TextView
    private val conditionIconView: ImageView
    private val conditionDescriptionView: TextView
    private val temperatureView: TextView
    private val currentTitleView: TextView
    private val timestampView: TextView
    private val notificationIconView: ImageView
    /**
     * Replaced by a tinted copy in setTint, and shown only for the ON push state.
     */
    private var notificationDrawable: Drawable = itemView.context.findDrawable(R.drawable.notification_bell_on)
    private var isSelected: Boolean = false
    /**
     * mutate() keeps this drawable's tint from reaching other users of the same resource. The
     * bounds are needed because setCompoundDrawables draws with the drawable's own bounds, unlike
     * the WithIntrinsicBounds variant.
     */
    private var locationIcon: Drawable = itemView.context.findDrawable(R.drawable.ic_location_24dp)
            .mutate()
            .apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
    /**
     * Last tint applied; it stays null until the first setTint, which lets setTint skip repeated
     * equal tints.
     */
    private var tintColor: Int? = null
    /**
     * setTint finds the channel-id range in the title builder by this exact span object, so it
     * must always be the span currently attached.
     */
    private var debugSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.wsf_chan_id_debug_enabled))
    /**
     * Reused HSL buffer: hue in degrees 0 to 360, then saturation, then lightness.
     */
    private val tintArray = FloatArray(3)
    private var currentTitleSpanBuilder: SpannableStringBuilder? = null
    /**
     * Held so that each visibility change can cancel the previous subscription before starting a
     * new one.
     */
    private var pushUpdateSub: Subscription? = null


    init {
        // Each lookup fails fast with an IllegalStateException that names the resource entry if
        // the layout lacks the id or holds another view type there.
        locationNameView = itemView.findViewById<View>(R.id.location_name) as? TextView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.location_name)
                        + " and type TextView")
        conditionIconView = itemView.findViewById<View>(R.id.condition_icon) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.condition_icon)
                        + " and type ImageView")
        conditionDescriptionView = itemView.findViewById<View>(R.id.condition_name) as? TextView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.condition_name)
                        + " and type TextView")
        temperatureView = itemView.findViewById<View>(R.id.temperature) as? TextView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.temperature)
                        + " and type TextView")
        currentTitleView = itemView.findViewById<View>(R.id.current_location_text_view) as? TextView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.current_location_text_view)
                        + " and type TextView")
        timestampView = itemView.findViewById<View>(R.id.weather_time) as? TextView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.weather_time)
                        + " and type TextView")
        notificationIconView = itemView.findViewById<View>(R.id.bell) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id "
                        + itemView.resources.getResourceEntryName(R.id.bell)
                        + " and type ImageView")

        // The presenter is null until the holder is bound, so clicks before that do nothing.
        itemView.setOnClickListener { presenter?.setAsSelectedLocation() }
    }

    override fun isSelected(): Boolean = isSelected

    override fun onVisibilityChange(visible: Boolean) {
        super.onVisibilityChange(visible)
        // Cancelled first on every change, so repeated visible calls never stack subscriptions,
        // and hiding the row leaves none active.
        pushUpdateSub?.unsubscribe()
        if (visible) {
            pushUpdateSub = getPushStreamObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .retry()
                .subscribe { presenter?.refreshPushState(isWeatherPushEnabled(context)) }
            // Refreshes at once as well, because the push setting may have changed while the row
            // was off screen.
            presenter?.refreshPushState(isWeatherPushEnabled(context))
        }
    }

    override fun setTint(tint: Int) {
        // The first call always passes because tintColor is null.
        if (tintColor?.takeIf { it == tint } != null) {
            return
        }

        tintColor = tint
        locationIcon = AppThemeTinter.colorizeDrawable(locationIcon, tint)
        notificationDrawable = AppThemeTinter.colorizeDrawable(notificationDrawable, tint)
        // Debug span colour: hue rotated by 120 degrees, lightness reduced
        ColorUtils.colorToHSL(tint, tintArray)
        // Example: a tint with hue 300 and lightness 0.5 becomes hue (300 + 120) % 360 = 60 and
        // lightness 0.45.
        tintArray[0] = (tintArray[0] + 120) % 360
        tintArray[2] *= 0.9f
        val newSpan = ForegroundColorSpan(ColorUtils.HSLToColor(tintArray))
        currentTitleSpanBuilder?.apply {
            val start = getSpanStart(debugSpan)
            val end = getSpanEnd(debugSpan)
            // getSpanStart returns -1 when the span is absent. Without debug the title carries no
            // debugSpan, so nothing is moved.
            if (start > -1 && end > -1) {
                removeSpan(debugSpan)
                setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        currentTitleView.setTextColor(tint)
        // Rebinds the same builder so the view shows the replaced span.
        currentTitleView.bindOrHide(currentTitleSpanBuilder) { setText(it) }
        // Stored so that the next setTint and the next setLocationInfo use the recoloured span.
        debugSpan = newSpan

    }

    override fun checkPushEnabled() {
        presenter?.refreshPushState(isWeatherPushEnabled(context))
    }

    /**
     * ON shows the tinted bell, and tapping it turns push off. OFF shows the plain off icon, and
     * tapping it turns push on. DISABLED hides the bell with INVISIBLE, which keeps its layout
     * space, and removes the click handler.
     */
    override fun setPushState(state: WeatherLocationStreamData.PushState) {
        when (state) {
            WeatherLocationStreamData.PushState.ON -> {
                notificationIconView.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { presenter?.setPushEnabled(false) }
                    setImageDrawable(notificationDrawable)
                    contentDescription = context.getString(R.string.cd_push_alerts_enabled)
                }
            }
            WeatherLocationStreamData.PushState.OFF -> {
                notificationIconView.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { presenter?.setPushEnabled(true) }
                    setImageResource(R.drawable.notification_bell_off)
                    contentDescription = context.getString(R.string.cd_push_alerts_disabled)
                }
            }
            WeatherLocationStreamData.PushState.DISABLED -> {
                notificationIconView.apply {
                    visibility = View.INVISIBLE
                    setOnClickListener(null)
                    contentDescription = "@null"
                }
            }
        }
    }

    /**
     * Only forwards the presenter's decision to the subscribe or unsubscribe helper for that
     * channel.
     */
    override fun setChannelSubscribed(channelId: String, isSubscribed: Boolean) {
        if (isSubscribed) {
            subscribeToWeatherChannel(context, channelId)
        } else {
            unsubscribeFromWeatherChannel(context, channelId)
        }
    }

    override fun setLocationInfo(
            channelName: String?,
            channelId: String,
            type: WeatherLocationStreamData.Type
    ) {
        locationNameView.bindOrHide(channelName, true) { setText(it) }
        // DEFAULT and RESOLVED show the preset-bounds location icon and an uppercased label.
        // MANAGED clears the icon and gives no label.
        val titleText = when (type) {
            WeatherLocationStreamData.Type.DEFAULT -> {
                currentTitleView.setCompoundDrawables(locationIcon, null, null, null)
                context.getString(R.string.wsf_default_location).uppercase()
            }
            WeatherLocationStreamData.Type.RESOLVED -> {
                currentTitleView.setCompoundDrawables(locationIcon, null, null, null)
                context.getString(R.string.wsf_current_location).uppercase()
            }
            WeatherLocationStreamData.Type.MANAGED -> {
                currentTitleView.setCompoundDrawables(null, null, null, null)
                null
            }
        }
        // The channel id is kept only in debug mode and marked with debugSpan, which lets setTint
        // recolour it later.
        val channeId = if (debug) {
            channelId
        } else {
            null
        }?.setSpan(debugSpan)
        // Example: debug on with type RESOLVED gives "<uppercased current-location label> -
        // <channelId>". MANAGED with debug off gives null, which is passed to bindOrHide.
        currentTitleSpanBuilder = if (channeId != null && titleText != null) {
            SpannableStringBuilder().append(titleText, " - ", channeId)
        } else if (channeId != null) {
            SpannableStringBuilder(channeId)
        } else if (titleText != null) {
            SpannableStringBuilder(titleText)
        } else {
            null
        }
        currentTitleView.bindOrHide(currentTitleSpanBuilder) { setText(it) }
    }

    /**
     * The listener fires only for a new selection, so rebinding a row that is already selected
     * does not notify it again.
     */
    override fun setSelected(isSelected: Boolean, isNewSelection: Boolean) {
        this.isSelected = isSelected
        if (isNewSelection) {
            listener?.onLocationSelected()
        }
    }

    /**
     * The error text, which may be null, reuses the description view. Icon, temperature and time
     * are emptied.
     */
    override fun clearConditions(error: String?) {
        conditionIconView.setImageDrawable(null)
        temperatureView.text = null
        conditionDescriptionView.text = error
        timestampView.text = null
    }

    override fun setConditions(
            updateTime: Long,
            description: String,
            iconUrl: String,
            alert: String?
    ) {
        timestampView.text = DateUtils.formatElapsedTime(context.resources, updateTime)
        with(Picasso.get()) {
            // An alert takes precedence: its text and a fixed alert icon replace the description
            // and the remote icon URL. Either branch yields a Picasso request that is loaded into
            // the icon view.
            when {
                alert != null -> {
                    conditionDescriptionView.text = alert
                    load(R.drawable.wx_alert_icon)
                }
                else -> {
                    conditionDescriptionView.text = description
                    load(iconUrl)
                }
            }
        }.into(conditionIconView)
    }

    override fun setTemperature(temperature: Int) {
        // The integer goes through the temperature_format string resource, so units and layout
        // come from resources.
        temperatureView.text = context.getString(R.string.temperature_format, temperature)
    }

    /**
     * Keeps its listener through WeakRef as well, and hands it to each holder it creates.
     */
    class Factory(
            listener: OnSelectedListener?,
            private val debug: Boolean
    ) : ViewHolderFactory<WeatherLocationViewHolder> {

        private val listener by WeakRef(listener)

        override fun getViewHolderType() = WeatherLocationViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup): WeatherLocationViewHolder {
            // Inflates with the parent for layout params but with attachToRoot false, leaving
            // attachment to the caller.
            return WeatherLocationViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.wsf_condition_cell,
                            parent,
                            false),
                    listener,
                    debug)
        }

    }

}
