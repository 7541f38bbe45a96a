/*
 * Row view for one push topic: it shows the channel name in upper case and a switch that mirrors
 * the subscription state, and it forwards switch changes to its SubscriptionPresenter. Child views
 * are looked up once at construction, and a missing or wrong-typed view throws with its resource
 * entry name. The darkMode flag, fixed per factory, turns on a black background with white text
 * and white switch tints and makes the row ignore the stream tint. The row also tells the stream
 * decorations to draw a bottom divider at a dimension offset and to drop its top margin.
 */
package com.obdaro.android.mln.features.subscription

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import java.util.Locale

/**
 * Manage subscription for a topic
 */
class SubscriptionViewHolder constructor(
    itemView: View,
    private val darkMode: Boolean
) : PresentableViewHolder<SubscriptionPresenter.View, SubscriptionPresenter>(itemView), SubscriptionPresenter.View,
    DividerDecoration.Dividable,
    MarginItemDecoration.Augmentor,
    StreamTintHook.Tintable {

    /**
     * error() throws IllegalStateException, so a layout without this id fails when the holder is
     * created, not later.
     */
    private val topicNameView: TextView = itemView.findViewById<View>(R.id.topic_name) as? TextView
        ?: error("Unable to find view with id " + itemView.resources.getResourceEntryName(R.id.topic_name) + " and type TextView")
    private val optTextView: TextView = itemView.findViewById<View>(R.id.opt_text) as? TextView
        ?: error("Unable to find view with id " + itemView.resources.getResourceEntryName(R.id.opt_text) + " and type TextView")
    private val subscriptionSwitch: SwitchCompat

    /**
     * The switch is assigned here so its listener is attached right after the lookup.
     */
    init {
        subscriptionSwitch = itemView.findViewById<View>(R.id.deally_bop) as? SwitchCompat
            ?: error("Unable to find view with id " + itemView.resources.getResourceEntryName(R.id.deally_bop) + " and type SwitchCompat")
        // Fires for user taps and also when setSwitchState changes isChecked; each time it updates
        // the accessibility text and then forwards the new state.
        subscriptionSwitch.setOnCheckedChangeListener { _, isChecked ->
            subscriptionSwitch.contentDescription =
                    if (isChecked) context.getString(R.string.cd_push_alerts_enabled) else context.getString(
                        R.string.cd_push_alerts_disabled
                    )
            // Before a presenter is bound, presenter is null and the change goes no further.
            presenter?.setDesiredSubscriptionState(context, isChecked)
        }
    }

    /**
     * getDimension returns pixels as a float and toInt truncates, for example 12.7 becomes 12.
     */
    override val offset: Int
        get() = context.resources.getDimension(R.dimen.subscription_divider_offset).toInt()

    override fun setData(data: PushTopicData) {
        // A null channelName clears the text. Locale.ROOT keeps the upper-casing the same whatever
        // the device language is.
        topicNameView.text = data.channelName?.uppercase(Locale.ROOT)
        // Asks the presenter for the current state, which comes back through setSwitchState.
        presenter?.getSubscriptionState(context)
    }

    override fun setupStyle() {
        // In light mode the colors from the layout stay as they are.
        if (!darkMode) return

        // Context.getColor exists only from API 23; older devices use the Resources overload.
        val bgColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            context.getColor(R.color.blackBackgroundColor)
        else
            context.resources.getColor(R.color.blackBackgroundColor)

        itemView.setBackgroundColor(bgColor)
        optTextView.setTextColor(Color.WHITE)
        // valueOf gives a single color for all states, so the thumb and track look the same
        // whether the switch is on or off.
        subscriptionSwitch.thumbTintList = ColorStateList.valueOf(bgColor)
        subscriptionSwitch.trackTintList = ColorStateList.valueOf(Color.WHITE)
    }

    override fun setSwitchState(enabled: Boolean) {
        subscriptionSwitch.isChecked = enabled
    }

    /**
     * Only the top margin is zeroed; the other sides keep the values the decoration passed in.
     */
    override fun onAugmentMargins(outRect: Rect) {
        outRect.top = 0
    }

    override fun setTint(tint: Int) {
        // In dark mode the stream tint is ignored so the name stays readable on black.
        val colorToSet = if (darkMode) Color.WHITE else tint
        topicNameView.setTextColor(colorToSet)
    }

    override val direction: DividerDecoration.Dividable.Direction
        get() = DividerDecoration.Dividable.Direction.BOTTOM

    override fun isDividable() = true

    class Factory(
        private val darkMode: Boolean
    ) : ViewHolderFactory<SubscriptionViewHolder> {
        override fun createViewHolder(parent: ViewGroup): SubscriptionViewHolder {
            val view: View

            // The parent supplies layout params, while attachToRoot false leaves adding the view
            // to the list.
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.view_subscription_viewholder, parent, false
            )
            return SubscriptionViewHolder(view, darkMode)
        }

        override fun getViewHolderType(): Class<SubscriptionViewHolder> = SubscriptionViewHolder::class.java
    }
}
