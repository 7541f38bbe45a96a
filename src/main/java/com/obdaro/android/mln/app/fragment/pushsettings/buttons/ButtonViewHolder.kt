/*
 * Binds a ButtonData to an inflated button row, with the view holder acting as the presenter's
 * View. It paints the button in the app theme's tint with a white label and sends clicks to the
 * hosting context as a Purpose. Its Factory inflates the row layout for the adapter.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.Color
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

class ButtonViewHolder(itemView: View) : PresentableViewHolder<ButtonPresenter.View, ButtonPresenter>(itemView),
	ButtonPresenter.View {

	/**
	 * Fails while the holder is being built, naming the id's resource entry, if the layout has no
	 * TextView with id button.
	 */
	private val button: TextView = itemView.findViewById<View>(R.id.button) as? TextView
			?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button)} and type TextView")

	override fun setData(data: ButtonData) {
		// The tint colour is read on each bind, so a rebind picks up the current theme colour.
		val startingButtonColor = MobileLocalNews.getAppThemeTinter().color
		button.setBackgroundColor(startingButtonColor)
		button.text = data.text

		// The background takes the tint colour, so the label is drawn in a contrasting colour.
		button.setTextColor(Color.WHITE)

		// Setting the listener on each bind replaces the old one, so a recycled view reports the
		// purpose of the data it holds now.
		button.setOnClickListener {
			context.let {
				// A context that does not implement ButtonActivity makes the click do nothing.
				val activity = it as? ButtonActivity
				activity?.onButtonPressed(data.purpose)
			}
		}
	}

	/**
	 * Hosts implement this to learn which button purpose was pressed.
	 */
	interface ButtonActivity {
		fun onButtonPressed(purpose: ButtonData.Purpose)
	}

	class Factory : ViewHolderFactory<ButtonViewHolder> {
		override fun createViewHolder(parent: ViewGroup): ButtonViewHolder {
			val view = LayoutInflater.from(parent.context)
					.inflate(R.layout.view_stream_button, parent, false)
			return ButtonViewHolder(view)
		}

		override fun getViewHolderType(): Class<ButtonViewHolder> {
			return ButtonViewHolder::class.java
		}
	}

}
