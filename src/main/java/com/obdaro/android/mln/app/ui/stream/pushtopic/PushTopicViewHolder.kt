/*
 * Binds one push-topic row to its presenter, using either a card layout with a follow button or a
 * bar layout with a follow switch. setData clears the state left by the previous row, stores the
 * row's flags and adjusts the layout by channel type. For cards it also listens to the push status
 * stream, and it ends by calling configureView. configureView redraws the image, text, button and
 * switch from the shared fields isViewEnabled, isFollowingChannel, resId and weatherEnabled. User
 * taps go through subscribe to the presenter, setFollowing redraws the controls without reloading
 * the image, and detach stops the stream updates.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.mlndata.channels.PushManager
import com.ixrotor.android.mln.kotlin.extensions.getContext
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

// Looks up a child view of the given type, failing loudly when it is missing or of another type.
private inline fun <reified T : View> View.findRequiredView(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * isCard is fixed for the holder's lifetime and decides which controls exist: followButton for
 * cards, followSwitch and switchTextView for bars, with the others left null.
 */
class PushTopicViewHolder(itemView: View, private val isCard: Boolean) :
    PresentableViewHolder<PushTopicPresenter.View, PushTopicPresenter>(itemView),
    PushTopicPresenter.View {

    private val imageView: ImageView = itemView.findRequiredView(R.id.image_placeholder)
    private val imageViewStar: ImageView = itemView.findRequiredView(R.id.view_push_topic_bar_image_placeholder_star)
    private val channelNameView: TextView = itemView.findRequiredView(R.id.channel_name)
    // Copy of the name's constraints as inflated, taken before setData can edit them, so resetView
    // can restore the original position after a weather row has moved the name.
    private val initialNameParams: ViewGroup.LayoutParams =
        ConstraintLayout.LayoutParams(channelNameView.layoutParams as ConstraintLayout.LayoutParams)
    // Clicks are ignored when the row is disabled or when a weather row's weatherEnabled is false;
    // null, which every non-weather row has, still lets them through.
    private val followButton: TextView? = if (isCard) {
        val button = itemView.findRequiredView<TextView>(R.id.follow_button)
        button.setOnClickListener {
            if (isViewEnabled && weatherEnabled != false) {
                toggleFollowing()
            }
        }
        button
    } else null
    private val followSwitch: SwitchCompat? = if (!isCard) {
        val switch = itemView.findRequiredView<SwitchCompat>(R.id.follow_switch)
        // This listener also fires when configureSwitch sets isChecked in code, but subscribe then
        // returns early because the checked value already equals isFollowingChannel.
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewEnabled && weatherEnabled != false) {
                subscribe(isChecked)
            }
        }
        switch
    } else null
    // Only the bar layout has this label; it starts hidden and takes the switch's place for
    // default-image or not-supported rows.
    private val switchTextView = if (!isCard) itemView.findRequiredView<TextView>(R.id.switch_text).apply {
        visibility = View.GONE
    } else null

    // Set only for main news topics; the bundled icon is then loaded instead of imageUrl and the
    // bar shows a label instead of the switch.
    private var resId: Int? = null
    private var imageUrl: String? = null
    private var isViewEnabled: Boolean = true
    private var isFollowingChannel: Boolean = false
    private var isMainTopic: Boolean = false
    private var isFirst: Boolean = false
    // Null for non-weather rows; weather rows copy the data's flag here.
    private var weatherEnabled: Boolean? = null
    // Push status stream subscription, used only by cards; setData and detach end it, so a
    // recycled holder never keeps two.
    private var subscription: Subscription? = null

    // A successful load is replaced by a rounded copy with a corner radius of half the larger side
    // (a 120x80 bitmap gives 60), and the star overlay is hidden.
    private val picassoCallBack: Callback = object : Callback {
        override fun onSuccess() {
            val bitmap = (imageView.drawable as BitmapDrawable).bitmap
            val roundedBitmap = RoundedBitmapDrawableFactory.create(getContext().resources, bitmap)
            roundedBitmap.cornerRadius = Math.max(bitmap.width, bitmap.height) / 2f
            imageView.setImageDrawable(roundedBitmap)
            imageViewStar.visibility = View.INVISIBLE
        }

        override fun onError(e: Exception) {
            Timber.e("failed to put image into view")
        }
    }

    fun isMainTopic(): Boolean {
        return isMainTopic
    }

    fun isFirst(): Boolean {
        return isFirst
    }

    // Button clicks request the opposite of the current state, so a followed channel is
    // unfollowed.
    private fun toggleFollowing() {
        subscribe(!isFollowingChannel)
    }

    private fun subscribe(shouldFollow: Boolean) {
        // Nothing to do when the requested state is already the current one.
        if (shouldFollow == isFollowingChannel) return

        // The presenter performs the change. isFollowingChannel is not touched here; only
        // setFollowing, setData or the card stream handler update it.
        if (shouldFollow) {
            presenter?.subscribe(getContext())
        } else {
            presenter?.unsubscribe(getContext())
        }
    }

    private fun resetView() {
        // Both card and bar layouts may have had the image hidden and the name moved.
        imageView.visibility = View.VISIBLE
        // Assigns a fresh copy, so later in-place edits such as the weather branch's startToStart
        // never alter the saved original.
        channelNameView.layoutParams = ConstraintLayout.LayoutParams(initialNameParams as ConstraintLayout.LayoutParams)
    }

    // withImage false redraws only the text, button and switch and leaves the current image alone.
    // configureSwitch reads imageView.visibility, which setData sets for weather rows.
    private fun configureView(withImage: Boolean) {
        if (withImage) {
            configureImage()
        }
        configureText()
        configureButton()
        configureSwitch()
    }

    // A disabled row shows a tinted circle instead of loading anything; the stored resId and
    // imageUrl stay as they are for a later reload.
    private fun configureImage() {
        if (isViewEnabled) {
            loadImage(imageUrl, resId)
        } else {
            val drawable = AppThemeTinter.getDrawable(getContext(), R.drawable.circle_background, MobileLocalNews.getAppThemeTinter().color)
            imageView.setImageDrawable(drawable)
        }
    }

    private fun configureText() {
        val color = if (isViewEnabled) Color.parseColor("#ff333333") else Color.rgb(201, 201, 201)
        channelNameView.setTextColor(color)
    }

    // resId is checked first and shows the default label. Otherwise, an invisible image (a weather
    // row) whose weatherEnabled is null or false shows the not-supported label. A disabled row
    // gets an unchecked, disabled switch, and an enabled row gets an enabled switch mirroring
    // isFollowingChannel.
    private fun configureSwitch() {
        if (followSwitch == null) return
        if (resId != null) {
            followSwitch.visibility = View.GONE
            switchTextView?.apply {
                visibility = View.VISIBLE
                setText(R.string.default_text)
                setTextColor(Color.parseColor("#ffC6C5C5"))
            }
        } else if (!isViewEnabled) {
            if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                followSwitch.visibility = View.GONE
                switchTextView?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.not_supported)
                    setTextColor(Color.parseColor("#ff1b1b1b"))
                }
            } else {
                followSwitch.visibility = View.VISIBLE
                followSwitch.isChecked = false
                followSwitch.isEnabled = false
                switchTextView?.visibility = View.GONE
            }
        } else {
            if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                followSwitch.visibility = View.GONE
                switchTextView?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.not_supported)
                    setTextColor(Color.parseColor("#ff1b1b1b"))
                }
            } else if (isFollowingChannel) {
                followSwitch.visibility = View.VISIBLE
                followSwitch.isChecked = true
                followSwitch.isEnabled = true
                switchTextView?.visibility = View.GONE
            } else {
                followSwitch.visibility = View.VISIBLE
                followSwitch.isChecked = false
                followSwitch.isEnabled = true
                switchTextView?.visibility = View.GONE
            }
        }
    }

    // Cards only. An unfollowed channel shows the follow text in white on a theme-tinted rounded
    // background; a followed channel shows the unfollow text in the theme colour on the disabled
    // background.
    private fun configureButton() {
        if (followButton == null) return
        val buttonText: Int
        val buttonTextColor: Int
        val buttonBackground: Drawable?
        if (!isFollowingChannel) {
            buttonText = R.string.follow
            buttonTextColor = Color.WHITE
            buttonBackground = AppCompatResources.getDrawable(getContext(), R.drawable.button_rounded_background)
            (buttonBackground as GradientDrawable).setColorFilter(AppThemeTinter.tintFilter(MobileLocalNews.getAppThemeTinter().color))
        } else {
            buttonText = R.string.unfollow
            buttonTextColor = MobileLocalNews.getAppThemeTinter().color
            buttonBackground = AppCompatResources.getDrawable(getContext(), R.drawable.button_disabled_background)
        }
        followButton.background = buttonBackground
        followButton.setText(buttonText)
        followButton.setTextColor(buttonTextColor)
    }

    // Stores the source so configureImage can load it again later, for example from setEnabled. A
    // resource id takes precedence over the URL, the tinted placeholder shows while loading, and
    // picassoCallBack rounds the result.
    private fun loadImage(imageUrl: String?, @DrawableRes resId: Int? = null) {
        this.resId = resId
        this.imageUrl = imageUrl

        val placeholder = AppThemeTinter.getDrawable(getContext(), R.drawable.default_topic_image, MobileLocalNews.getAppThemeTinter().color)
        (if (resId != null) Picasso.get().load(resId) else Picasso.get().load(imageUrl))
            .placeholder(placeholder!!)
            .fit().centerCrop()
            .into(imageView, picassoCallBack)
    }

    override fun setIsMainTopic(isMainTopic: Boolean) {
        this.isMainTopic = isMainTopic
    }

    override fun setIsFirst(isFirst: Boolean) {
        this.isFirst = isFirst
    }

    override fun setFollowing(shouldFollow: Boolean) {
        isFollowingChannel = shouldFollow
        configureView(withImage = false)
    }

    // resetView and the field resets run before the type switch so nothing carries over from a
    // recycled row, and configureView runs last so it sees the final flags. OTHER rows end up
    // disabled whatever shouldEnableView says.
    override fun setData(data: PushTopicData, shouldEnableView: Boolean, isMainTopic: Boolean?, isFirstInList: Boolean?) {
        resetView()
        isViewEnabled = shouldEnableView
        // Read from the presenter; false when no presenter is attached.
        isFollowingChannel = presenter?.isFollowing(getContext()) ?: false
        this.isMainTopic = isMainTopic ?: false
        this.isFirst = isFirstInList ?: false
        resId = null
        imageUrl = data.imageUrl
        weatherEnabled = null
        subscription?.unsubscribe()
        subscription = null

        channelNameView.text = data.channelName ?: "Name Unavailable"
        when (data.type) {
            PushType.WEATHER -> {
                weatherEnabled = data.weatherEnabled
                // The weather row hides the image but keeps its space, and anchors the name to the
                // image's start so the name takes that spot. Reassigning layoutParams makes the
                // view apply the constraint edited in place.
                imageView.visibility = View.INVISIBLE
                (channelNameView.layoutParams as ConstraintLayout.LayoutParams).startToStart = imageView.id
                channelNameView.layoutParams = channelNameView.layoutParams
            }
            PushType.NEWS -> {
                // Main news topics get the bundled icon and count as a main topic even when the
                // caller passed false.
                val isMainTopic = PushManager.isMainTopic(data.channelId)
                if (isMainTopic) {
                    this.isMainTopic = true
                    resId = R.drawable.icon
                }
            }
            PushType.OTHER -> isViewEnabled = false
            else -> {}
        }

        if (isCard) {
            // On each REQUESTING update, cards re-read the following state and redraw without the
            // image. Exceptions from the redraw are caught and logged instead of leaving the
            // handler.
            subscription = MobileLocalNews.getPushModule().pushManager.pushStatusStream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.state == PushManager.UpdateResult.State.REQUESTING) {
                        isFollowingChannel = presenter?.isFollowing(getContext()) ?: false
                        try {
                            configureView(withImage = false)
                        } catch (e: Exception) {
                            Timber.e("Caught an exception in a pushCard subscription:" + e.message)
                        }
                    }
                }
        }

        configureView(withImage = true)
    }

    // Reloads the image as well, because enabling switches between the tinted circle and the real
    // image.
    override fun setEnabled(shouldEnableView: Boolean) {
        isViewEnabled = shouldEnableView
        configureView(withImage = true)
    }

    // Stops the card's stream updates; bar holders have no subscription, so this does nothing for
    // them.
    override fun detach() {
        subscription?.unsubscribe()
        subscription = null
    }

    class Factory(private val isCard: Boolean) : ViewHolderFactory<PushTopicViewHolder> {

        override fun createViewHolder(parent: ViewGroup): PushTopicViewHolder {
            // The same isCard goes to the holder, so the inflated layout has exactly the views
            // that findRequiredView demands; a mismatch would throw.
            val layoutId = if (isCard) R.layout.view_push_topic_card else R.layout.view_push_topic_bar
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return PushTopicViewHolder(view, isCard)
        }

        override fun getViewHolderType(): Class<PushTopicViewHolder> {
            return PushTopicViewHolder::class.java
        }

    }

}
