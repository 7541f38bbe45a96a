/*
 * Hands one shared player to the child of a RecyclerView that is most visible when scrolling
 * settles, provided its view holder implements PlayableTease, and takes the player back from the
 * holder that had it. attachedView records the current holder: startWith seeds it,
 * onScrollStateChanged swaps it, and release asks it to relinquish the player before the player
 * itself is released.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.kotlin.extensions.allViews

class PlayerScrollListener(context: Context) : RecyclerView.OnScrollListener() {

    private val playerBits = ExoUtils.buildPlayerBits(context, DefaultBandwidthMeter.Builder(context).build())
    private val player get() = playerBits.player
    
    private val visRect = Rect()
    private var attachedView: PlayableTease? = null
    
    /**
     * Posted 500 ms after a switch; when it runs, it hands the player to whatever attachedView is
     * at that moment.
     */
    private val playRunnable = Runnable {
        setPlayer(attachedView)
    }

    private fun setPlayer(view: PlayableTease?) = view?.setPlayer(player)

    fun startWith(view: RecyclerView.ViewHolder?) {
        if (view is PlayableTease) {
            attachedView = view
            setPlayer(view)
        }
    }

    fun resume() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun release() {
        attachedView?.relinquishPlayer()
        player.release()
    }
    
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) { return }
        var mostVisibleView: View? = null
        var mostVisPct = 0f
        recyclerView.allViews()
            .sortedBy(recyclerView::getChildAdapterPosition)
            .forEach { view: View ->
                if (view.getGlobalVisibleRect(visRect)) {
                    // For example, 300 px visible of a 400 px child gives 0.75; children with no
                    // visible part are skipped because getGlobalVisibleRect returns false for
                    // them.
                    val viewVisPct = visRect.height().toFloat() / view.height
                    // The comparison is strict and children are sorted by adapter position, so on
                    // a tie the earlier item wins, and a child must show more than zero to be
                    // chosen.
                    if (viewVisPct > mostVisPct) {
                        mostVisPct = viewVisPct
                        mostVisibleView = view
                    }
                }
            }

        val viewAtCenter = (mostVisibleView?.let(recyclerView::getChildViewHolder))
        
        // With no visible child, viewAtCenter is null, so the current holder is released and none
        // replaces it.
        if (viewAtCenter != attachedView) {
            attachedView?.view?.removeCallbacks(playRunnable)
            attachedView?.relinquishPlayer()
            attachedView = null
            if (viewAtCenter is PlayableTease) {
                attachedView = viewAtCenter
                viewAtCenter.setPlayer(player)
                viewAtCenter.view!!.postDelayed(playRunnable, 500L)
            }
        }
    }

    interface PlayableTease {
        fun setPlayer(player: SimpleExoPlayer)
        fun relinquishPlayer()
        val view: View?
        
    }
}
