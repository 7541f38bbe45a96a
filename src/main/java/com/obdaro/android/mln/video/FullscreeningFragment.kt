package com.obdaro.android.mln.video

/**
 * A page that can take its content fullscreen; its activity asks it first on the back key.
 */
interface FullscreeningFragment {

    /** Leaves fullscreen when the page is in it; returns whether the back key was used for that. */
    fun backPressed(): Boolean
}
