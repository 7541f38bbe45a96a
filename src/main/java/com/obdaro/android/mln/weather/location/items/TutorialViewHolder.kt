/*
 * Renders a tutorial card and routes its buttons. A click calls the bound presenter's dismiss or
 * accept, the presenter calls back dismissTutorial or acceptTutorial, and those pass the data on
 * to the StreamRouter acceptor. setContent fills text, icon and buttons for each tutorial kind and
 * records whether the icon may be tinted. setTint reads that flag later, so the tinting result
 * depends on the last setContent call.
 */
package com.obdaro.android.mln.weather.location.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.getView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamRouter
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class TutorialViewHolder(
        itemView: View,
        private val acceptor: StreamRouter.Acceptor
) : PresentableViewHolder<TutorialPresenter.View, TutorialPresenter>(itemView),
    TutorialPresenter.View,
        StreamTintHook.Tintable {

    class Factory(private val acceptor: StreamRouter.Acceptor) : ViewHolderFactory<TutorialViewHolder> {

        override fun getViewHolderType(): Class<TutorialViewHolder> {
            return TutorialViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): TutorialViewHolder {
            // Passing false keeps the row from being added to parent here; parent only supplies
            // layout parameters for the inflated root.
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_tutorial_cell, parent, false)
            // Every holder made by one factory shares the same acceptor.
            return TutorialViewHolder(itemView,acceptor)
        }

    }

    private val titleView = getView<TextView>(R.id.title)
    private val contentView = getView<TextView>(R.id.content)
    private val iconView = getView<ImageView>(R.id.icon_image)
    /**
     * The dismiss background is tinted once, with the button's own default text color, and setTint
     * never changes it.
     */
    private val dismissButton = getView<Button>(R.id.button_dismiss).apply {
        background = AppThemeTinter.colorizeDrawable(background, textColors.getDefaultColor())
        setOnClickListener {
            presenter?.dismiss()
        }
    }
    private val acceptButton = getView<Button>(R.id.button_accept).apply {
        setOnClickListener {
            presenter?.accept()
        }
    }

    /**
     * Read by setTint. It is true for the location card and false for the alerts card, so the
     * alerts icon and icon background skip the color filters.
     */
    private var isIconTintable = true

    override fun setContent(data: TutorialStreamData) {
        when(data) {
            TutorialStreamData.REQUEST_LOCATION -> {
                titleView.text = context.getString(R.string.tutorial_location_title)
                contentView.text = context.getString(R.string.tutorial_location_summary)
                iconView.setImageResource(R.drawable.ic_location_24dp)
                dismissButton.text = context.getString(R.string.tutorial_location_dismiss)
                dismissButton.visibility = View.VISIBLE
                dismissButton.setOnClickListener {
                    presenter?.dismiss()
                }
                acceptButton.text = context.getString(R.string.tutorial_location_accept)
                acceptButton.setOnClickListener {
                    presenter?.accept()
                }
                isIconTintable = true
            }

            // The accept listener set in the initializer stays in place. The dismiss text is left
            // as it was, since the button is hidden.
            TutorialStreamData.INFORM_ALERTS -> {
                titleView.text = context.getString(R.string.tutorial_notification_title)
                contentView.text = context.getString(R.string.tutorial_notification_content)
                iconView.setImageResource(R.drawable.notification_bell_on)
                // This branch hides the dismiss button; the location branch shows it again, so a
                // recycled holder gets the right visibility.
                dismissButton.visibility = View.GONE
                acceptButton.text = context.getString(R.string.tutorial_notification_accept)
                isIconTintable = false
            }
        }
    }

    /**
     * Called from the presenter's accept and forwarded to the shared acceptor with the card's
     * data.
     */
    override fun acceptTutorial(data: TutorialStreamData) {
        acceptor.acceptData(data)
    }

    override fun dismissTutorial(data: TutorialStreamData) {
        acceptor.dismissData(data)
    }

    /**
     * The accept button's text and background always take the tint, and colorizeImageView always
     * runs on the icon. The color filters on the icon and on its background are added only when
     * isIconTintable is true. Because setContent sets that flag, a tint applied before binding
     * uses the flag left by the previous card.
     */
    override fun setTint(tint: Int) {
        acceptButton.setTextColor(tint)
        acceptButton.background = AppThemeTinter.colorizeDrawable(acceptButton.background, tint)
        AppThemeTinter.colorizeImageView(iconView, tint)
        if (isIconTintable) {
            iconView.colorFilter = AppThemeTinter.tintFilter(tint)
            iconView.background.colorFilter = AppThemeTinter.tintFilter(tint)
        }
    }


}
