/*
 * Forwards each Activity.onUserInteraction call to every registered listener, in the order they
 * were added. Listeners are held strongly in a list until they are removed or the activity is
 * destroyed. A listener that equals one already present is refused with a warning.
 */
package com.obdaro.android.mln.application

import timber.log.Timber

abstract class InteractionWatchingActivity : AudioEnabledActivity() {

    interface InteractionListener {
        fun onUserInteraction()
    }

    private val listeners: MutableList<InteractionListener> = mutableListOf()

    fun addInteractionListener(listener: InteractionListener) {
        val index = listeners.indexOf(listener)
        if (index < 0) {
            listeners.add(listener)
        } else {
            Timber.w("Attempting to add ${listener.javaClass.simpleName} twice")
        }
    }

    fun removeInteractionListener(listener: InteractionListener) {
        val index = listeners.indexOf(listener)
        if (index >= 0) {
            listeners.removeAt(index)
        } else {
            Timber.w("Attempting to remove ${listener.javaClass.simpleName} but isn't in the list.")
        }
    }

    private fun clearInteractionListeners() {
        listeners.clear()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        for (listener in listeners) {
            listener.onUserInteraction()
        }
    }

    /**
     * Dropping every listener here means none is held past the activity's destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearInteractionListeners()
    }
}
