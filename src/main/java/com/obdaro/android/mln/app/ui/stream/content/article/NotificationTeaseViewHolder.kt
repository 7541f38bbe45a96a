/*
 * Binds one stream row for a push-notification article: the title, image, audience label, publish
 * time and a bell that follows or unfollows the article's push channel. setData does the binding.
 * It drops the previous Rx subscription, reads the channel id and type from the push info,
 * resolves the label, applies the style colour and decides whether the bell shows. Only while the
 * bell is visible does it listen to the push stream. channelId, channelType and isFollowing are
 * shared by setData, the bell click path (toggleFollowing to setFollowing to configureBell) and
 * the stream callback, so a bell click changes nothing until setData has stored a channel id and
 * type. detach stops the stream listening, and Factory inflates the layout.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration.Dividable
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration.Dividable.Direction
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents.forScreen
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.PushManager.UpdateResult
import com.obdaro.mlndata.channels.PushManager.UpdateResult.State
import com.obdaro.mlndata.content.Article.Style
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.impl.ClickAction
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook.Tintable
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso

import java.util.Locale

import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import com.obdaro.android.mln.app.ui.stream.util.DateUtils

/**
 * Row view holder that also serves as the presenter's view, takes a tint, draws a bottom divider
 * and uses the Subscribable subscribe, unsubscribe and lookup calls for push channels.
 */
class NotificationTeaseViewHolder(itemView: View, private val hasChannels: Boolean) : PresentableViewHolder<NotificationTeasePresenter.View, NotificationTeasePresenter>(itemView), NotificationTeasePresenter.View, Tintable, Dividable, Subscribable {
    private val body: ConstraintLayout
    private val titleView: TextView
    private val imageView: ImageView
    private val topicNameView: TextView
    private val timeView: TextView
    private val bellView: ImageView
    private val textSeparatorView: View
    /**
     * Both stay null when the article has no push info, and setFollowing then leaves the
     * subscription alone.
     */
    private var channelId: String? = null
    private var channelType: ChannelType? = null
    /**
     * Holds the subscription state last read back, not the state last requested.
     */
    private var isFollowing = false
    private var style: Style? = Style.NORMAL
    /**
     * onBell gets the theme tint filter in init; offBell is used untinted.
     */
    private val onBell: Drawable?
    private val offBell: Drawable?
    private var subscription: Subscription? = null
    /**
     * Non-null only for IMPORTANT and WARNING styles, where it holds the same colour given to the
     * topic label.
     */
    var tabColor: Int? = null
        private set

    private fun toggleFollowing() {
        setFollowing(!isFollowing)
    }

    /**
     * Acts only when the wanted state differs from the current one and a channel is known. It
     * calls subscribe or unsubscribe for the channel's kind, then stores the state read back
     * afterwards.
     */
    private fun setFollowing(shouldFollow: Boolean) {
        if (shouldFollow != isFollowing && channelId != null && channelType != null) {
            // Storing the read-back result means the bell stays off if a subscribe call did not
            // take effect.
            isFollowing = if (channelType == ChannelType.WEATHER) {
                if (shouldFollow) {
                    subscribeToWeatherChannel(context, channelId!!)
                } else {
                    unsubscribeFromWeatherChannel(context, channelId!!)
                }
                isSubscribedToWeatherChannel(context, channelId!!)
            } else {
                if (shouldFollow) {
                    subscribeToTopic(context, channelId!!)
                } else {
                    unsubscribeFromTopic(context, channelId!!)
                }
                isSubscribedToTopic(context, channelId!!)
            }
        }
        // Runs even when nothing changed, so the bell image always matches isFollowing.
        configureBell()
    }

    private fun hideBell() {
        bellView.visibility = View.GONE
    }

    private fun showBell() {
        bellView.visibility = View.VISIBLE
    }

    private fun configureBell() {
        if (isFollowing) {
            bellView.setImageDrawable(onBell)
            bellView.contentDescription = bellView.context.getString(R.string.cd_push_alerts_enabled)
        } else {
            bellView.setImageDrawable(offBell)
            bellView.contentDescription = bellView.context.getString(R.string.cd_push_alerts_disabled)
        }
    }

    /**
     * NORMAL takes the app theme colour and clears tabColor. The other styles use their own colour
     * resource and keep it in tabColor.
     */
    private fun setStyle(style: Style) {
        val color: Int
        when (style) {
            Style.NORMAL -> {
                color = MobileLocalNews.getAppThemeTinter().color
                tabColor = null
            }
            Style.IMPORTANT -> {
                color = ContextCompat.getColor(context, R.color.article_stream_title_color_important)
                tabColor = color
            }
            Style.WARNING -> {
                color = ContextCompat.getColor(context, R.color.article_stream_title_color_warning)
                tabColor = color
            }
        }
        topicNameView.setTextColor(color)
    }

    override fun setData(data: ArticleStreamData, isWeatherEnabled: Boolean) {
        // Holders are recycled, so the stream callback for the previous article must stop before
        // new channel fields are stored.
        subscription?.unsubscribe()
        channelId = data.contentData.pushInfo?.channelId
        channelType = data.contentData.pushInfo?.channelType

        //Extract a usable audienceName
        val audienceName: String? = when {
            PushManager.isMainTopic(channelId) -> {
                val settings = MobileLocalNews.getSettingRetriever()
                data.contentData.audienceName ?: settings.getSetting("MAIN_TOPIC_AUDIENCE_NAME") ?: settings.getSetting("name")
            }
            channelType == ChannelType.WEATHER -> {
                getWeatherChannel(channelId!!)?.channel?.name
            }
            channelType == ChannelType.TOPIC -> {
                getTopicChannel(channelId!!)?.channel?.name
            }
            else -> {
                null
            }
        } ?:
        //Fallback: Grab from push info, and finally from content data
        data.contentData.pushInfo?.sourceName ?: data.contentData.audienceName

        style = data.style

        // The card background is reset on every bind, since a recycled view may carry another
        // colour.
        body.setBackgroundColor(ContextCompat.getColor(context, R.color.stream_card_background))

        setStyle(style!!)

        titleView.bindOrHide(data.contentData.title) { text = it }

        val imageUrl =
                data.image?.url
        // fit and centerCrop scale the image to the view's bounds, and the placeholder shows until
        // loading ends.
        Picasso.get()
                .load(imageUrl)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .into(imageView)

        // The label shows only when channels are enabled or the channel is weather, and the name
        // is not empty.
        if ((hasChannels || channelType == ChannelType.WEATHER) && !audienceName.isNullOrEmpty()) {
            topicNameView.text = audienceName.uppercase(Locale.getDefault())
            topicNameView.visibility = View.VISIBLE
        } else {
            topicNameView.text = ""
            topicNameView.visibility = View.GONE
        }
        // The dot separator appears only next to a visible label.
        textSeparatorView.visibility = if (topicNameView.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Both times are cut to the start of their day before comparing. For example, a post at
        // 09:00 viewed at 15:00 the same day shows elapsed time, while a post at 23:59 yesterday
        // shows its time of day.
        timeView.bindOrHide(data.contentData.pubEpoch) { epoch: Long ->
            //display elapsed time if same day, otherwise time of day (e.g. 8:48pm instead of posted 11 weeks ago)
            text = if (ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS) == ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch), ZoneOffset.systemDefault()).truncatedTo(ChronoUnit.DAYS)
            ) {
                DateUtils.formatElapsedTime(resources, epoch)
            } else {
                DateUtils.getTimeOfDay(epoch)
            }
        }

        //Check if push and callbacks are even supported for this article recipient...
        val pushModule = MobileLocalNews.getPushModule()
        // The bell is shown only when the app and device both support push, the channel id and
        // type are known and the channel is tracked. For weather channels, isWeatherEnabled must
        // also be true. Every other path hides it.
        if (pushModule.doesAppSupportPush() && pushModule.doesDeviceSupportPush()) {
            if (channelId != null && channelType != null) {
                when (channelType) {
                    ChannelType.WEATHER -> {
                        if (isWeatherEnabled) {
                            if (isTrackingWeatherChannel(channelId!!)) {
                                showBell()
                                // Shows the bell for the stored subscription state; configureBell
                                // runs even when the state matches.
                                setFollowing(isSubscribedToWeatherChannel(context, channelId!!))
                            } else {
                                hideBell()
                            }
                        } else {
                            hideBell()
                        }
                    }
                    ChannelType.TOPIC -> {
                        if (isTrackingTopic(channelId!!)) {
                            showBell()
                            setFollowing(isSubscribedToTopic(context, channelId!!))
                        } else {
                            hideBell()
                        }
                    }
                    else -> {
                        hideBell()
                    }
                }
            } else {
                hideBell()
            }
        } else {
            hideBell()
        }
        // Only a visible bell listens for push updates, and the callback runs on the main thread
        // because it touches views.
        if (bellView.visibility == View.VISIBLE) {
            subscription = getPushStreamObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { updateResult: UpdateResult ->
                        if (updateResult.state == State.REQUESTING
                                && channelType != null
                                && channelId != null) {
                            val following: Boolean = when (channelType) {
                                ChannelType.WEATHER -> {
                                    isSubscribedToWeatherChannel(context, channelId!!)
                                }
                                ChannelType.TOPIC -> {
                                    isSubscribedToTopic(context, channelId!!)
                                }
                                else -> {
                                    false
                                }
                            }
                            // Setting isFollowing first makes setFollowing's guard fail, so the
                            // call only redraws the bell and never subscribes or unsubscribes.
                            isFollowing = following
                            setFollowing(following)
                        }
                    }
        }
    }

    /**
     * Builds the intent from the click action's screen type and content uri, passing fallbackUrl
     * on, and starts it from the row's context.
     */
    override fun navigate(clickAction: ClickAction, fallbackUrl: String?) {
        val clickIntent = forScreen(context, clickAction.screenType, clickAction.contentUri, fallbackUrl)
        context.startActivity(clickIntent)
    }

    /**
     * Every row takes a divider below it with no offset.
     */
    override fun isDividable(): Boolean {
        return true
    }

    override val direction: Direction
        get() = Direction.BOTTOM

    override val offset: Int
        get() = 0

    /**
     * Overwrites the label colour set by setStyle and tints the foreground of the whole row.
     */
    override fun setTint(tint: Int) {
        topicNameView.setTextColor(tint)
        val tinter = AppThemeTinter(tint, false)
        tinter.tintForeground(itemView)
    }

    /**
     * Clearing the field keeps a later detach or setData from unsubscribing the same subscription
     * twice.
     */
    override fun detach() {
        subscription?.unsubscribe()
        subscription = null
    }
    /**
     * Gives each holder it creates the same hasChannels flag.
     */
    class Factory(private val hasChannels: Boolean) : ViewHolderFactory<NotificationTeaseViewHolder> {

        override fun createViewHolder(parent: ViewGroup): NotificationTeaseViewHolder {
            // Inflated with the parent for layout params but not attached, which RecyclerView
            // requires.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_notification_tease, parent, false)
            return NotificationTeaseViewHolder(itemView, hasChannels)
        }

        override fun getViewHolderType(): Class<NotificationTeaseViewHolder> {
            return NotificationTeaseViewHolder::class.java
        }
    }

    /**
     * Each lookup throws IllegalStateException, naming the resource entry, when a view is missing
     * or has the wrong type. The separator is checked only for presence.
     */
    init {
        body = itemView.findViewById<View>(R.id.cell) as? ConstraintLayout
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.cell)} and type ConstraintLayout")
        titleView = itemView.findViewById<View>(R.id.title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type TextView")
        imageView = itemView.findViewById<View>(R.id.image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.image)} and type ImageView")
        topicNameView = itemView.findViewById<View>(R.id.push_audience_name) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.push_audience_name)} and type TextView")
        timeView = itemView.findViewById<View>(R.id.pub_time) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.pub_time)} and type TextView")
        bellView = itemView.findViewById<View>(R.id.bell) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.bell)} and type ImageView")
        textSeparatorView = itemView.findViewById<View>(R.id.view_notification_tease_text_dot_separator)
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.view_notification_tease_text_dot_separator)} and type View")
        onBell = ContextCompat.getDrawable(context, R.drawable.notification_bell_on)
        if (onBell != null) {
            // The theme tint filter is set on the drawable once, when the holder is built.
            onBell.colorFilter = MobileLocalNews.getAppThemeTinter().tintFilter()
        }
        offBell = ContextCompat.getDrawable(context, R.drawable.notification_bell_off)
        // A row click reaches navigation only through the presenter and does nothing while none is
        // attached; a bell click flips the follow state.
        itemView.setOnClickListener { view: View? -> presenter?.navigate() }
        bellView.setOnClickListener { view: View? -> toggleFollowing() }
    }
}
