/*
 * Drives one tutorial card in a stream list. The presenter pushes its TutorialStreamData to the
 * attached view and sends accept or dismiss back to that same view together with the data. The
 * factory only builds presenters for the single data value it was constructed with.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class TutorialPresenter(val data: TutorialStreamData) : ListPresenter<TutorialPresenter.View> {

    interface View {

        fun setContent(data: TutorialStreamData)

        fun acceptTutorial(data: TutorialStreamData)

        fun dismissTutorial(data: TutorialStreamData)

    }

    class Factory(val data: TutorialStreamData) : StreamAdapter.PresenterFactory<TutorialStreamData, View, TutorialPresenter> {
        override fun canCreate(data: TutorialStreamData): Boolean {
            return this.data == data
        }

        override fun createPresenter(data: TutorialStreamData): TutorialPresenter {
            return TutorialPresenter(data)
        }

    }

    /**
     * Set in attachView and cleared in detach, so dismiss and accept do nothing while no view is
     * attached.
     */
    private var viewRef: View? by WeakRef()

    fun dismiss() {
        viewRef?.dismissTutorial(data)
    }

    fun accept() {
        viewRef?.acceptTutorial(data)
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setContent(data)
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    override fun detach() {
        viewRef = null
    }
}
