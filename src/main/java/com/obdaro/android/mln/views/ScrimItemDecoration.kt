/*
 * Dims a RecyclerView around one item, optionally with a fade. Callers put a ScrimControl into
 * RecyclerView.State through setScrim and take it out with clearScrim. Each onDraw reads that
 * control, moves the shared ColorDrawable onto the overlay of the view at that position, and fills
 * the region below that view with a Paint of the same alpha. One ValueAnimator drives both alphas
 * and redraws through a weakly held RecyclerView. When no view holder exists for the position,
 * endAnimation resets all state.
 */
package com.obdaro.android.mln.views

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.allViews

class ScrimItemDecoration : RecyclerView.ItemDecoration() {
    companion object {
        private const val ANIMATION_DURATION = 250L
        private const val MAX_ALPHA = 204
        private const val SCRIM_COLOR = Color.BLACK

        /**
         * The control takes effect on the next onDraw; animate picks a fade over an instant
         * change.
         */
        fun RecyclerView.State.setScrim(scrimPosition: Int, animate: Boolean) {
            put(R.id.scrim_item_decor_position, ScrimControl(scrimPosition, animate))
        }

        /**
         * With the control gone, onDraw keeps using paintedPosition, so the scrim can fade out on
         * the item it last covered.
         */
        fun RecyclerView.State.clearScrim() = remove(R.id.scrim_item_decor_position)
    }

    /**
     * Held weakly so the animator can invalidate without keeping the view alive; while it is null,
     * alpha updates change values but trigger no redraw.
     */
    private var recyclerView : RecyclerView? by WeakRef(null)

    private data class ScrimControl(val backingPosition: Int, val animate: Boolean)

    private val scrimDrawable = ColorDrawable(SCRIM_COLOR).also {
        it.alpha = 0
    }
    /**
     * Position drawn in the previous frame, used as the fallback once the control is cleared.
     */
    private var paintedPosition : Int?      = null

    private val paint = Paint().also {
        it.color = SCRIM_COLOR
        it.alpha = 0
        it.style = Paint.Style.FILL
    }
    private var drawBounds = RectF()

    private var animator    : ValueAnimator? = null
    private var isPainting  : Boolean        = false

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // The one drawable is shared, so it is stripped from every child before being added to the
        // current item, which drops it from items that are no longer the target.
        parent.allViews().forEach {
            it.overlay.remove(scrimDrawable)
        }

        val scrimPosition = state.get<ScrimControl?>(R.id.scrim_item_decor_position)?.backingPosition ?: paintedPosition
        // A null position or an item without a view holder, such as one scrolled away, stops any
        // fade and paints nothing.
        val scrimView = scrimPosition?.let {
            parent.findViewHolderForLayoutPosition(it)?.itemView
        } ?: run {
            endAnimation()
            return
        }

        val shouldPaintScrim = state.get<ScrimControl?>(R.id.scrim_item_decor_position)
        // Toggles only when control presence disagrees with isPainting; a cleared control has no
        // animate flag, so removal defaults to a fade.
        if (isPainting != (shouldPaintScrim != null)) {
            changeShowing(shouldPaintScrim != null, shouldPaintScrim?.animate ?: true)
        }
        drawScrim(c, parent, scrimView)

        paintedPosition = scrimPosition
    }

    private fun drawScrim(c: Canvas, parent: RecyclerView, scrimView: View) {
        scrimDrawable.also {
            // A negative top extends the bounds upward to the list's top edge; an item at top 300
            // gets bounds starting at -300, and an item above the edge gets 0.
            it.setBounds(0, -Math.max(scrimView.top, 0), scrimView.width, scrimView.height)
        }.apply {
            scrimView.overlay.add(this)
        }

        // Covers the area below the scrimmed item that the overlay can't reach
        if (scrimView.bottom < parent.height) {
            drawBounds.set(0f, scrimView.bottom.toFloat(), parent.width.toFloat(), parent.height.toFloat())
            c.drawRect(drawBounds, paint)
        }

        recyclerView = parent
    }

    private fun changeShowing(shouldShow: Boolean, animate: Boolean) {
        if (!animate) {
            endAnimation()
            updateAlphaValues(if (shouldShow) MAX_ALPHA else 0)
        } else {
            (animator ?: ValueAnimator.ofInt(0, MAX_ALPHA).apply {
                addUpdateListener {
                    updateAlphaValues(it.animatedValue as Int)
                }
                duration = ANIMATION_DURATION
            }).also {
                animator = it
            }.apply {
                when {
                    isRunning -> reverse()
                    shouldShow -> start()
                    else -> reverse()
                }
            }
        }

        isPainting = shouldShow
    }

    /**
     * Forgets the painted position as well, so a later frame without a control draws nothing.
     */
    private fun endAnimation() {
        isPainting = false
        animator?.cancel()
        animator = null
        scrimDrawable.alpha = 0
        paint.alpha = 0
        paintedPosition = null
        recyclerView = null
    }

    private fun updateAlphaValues(it: Int) {
        scrimDrawable.alpha = it
        paint.alpha = it
        recyclerView?.invalidateItemDecorations()
    }
}
