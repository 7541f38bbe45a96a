/*
 * Presents one ButtonData in a stream list. The adapter's Factory builds one presenter per item.
 * Attaching a view hands the data to it straight away, and detach clears the stored view again.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ButtonPresenter(private val data: ButtonData) : ListPresenter<ButtonPresenter.View> {
	private var viewRef: View? by WeakRef(null)

	interface View {
		fun setData(data: ButtonData)
	}

	override fun attachView(view: View) {
		viewRef = view
		// Data is pushed on every attach, so a recycled view always shows this item's text and
		// purpose.
		view.setData(data)
	}

	override fun detach() {
		viewRef = null
	}

	override fun getViewType(): Class<View> {
		return View::class.java
	}

	class Factory : StreamAdapter.PresenterFactory<ButtonData, View, ButtonPresenter> {
		override fun createPresenter(data: ButtonData): ButtonPresenter {
			return ButtonPresenter(data)
		}

		/**
		 * Accepts every ButtonData, so this factory takes all button items given to it.
		 */
		override fun canCreate(data: ButtonData): Boolean {
			return true
		}
	}
}
