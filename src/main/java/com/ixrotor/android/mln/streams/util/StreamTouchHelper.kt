/*
 * Maps ItemTouchHelper drag and swipe gestures onto a Controller, which decides for each adapter
 * position what may move or be deleted and performs the change. The constructor's directions are
 * enabled for a holder only when the controller allows it, and finished moves and swipes are
 * passed on to it. While a swipe is in progress, onChildDraw paints the remove drawable in the
 * revealed strip and fades it by swipe progress. attach builds the callback, connects it to a
 * RecyclerView and returns it so the tint can be set later.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import androidx.core.graphics.withClip
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.density
import kotlin.math.abs
import kotlin.properties.Delegates.observable

class StreamTouchHelper(
	dragDirs: Int, swipeDirs: Int,
	controller: Controller,
	private val removePadding: Float,
	private val removeDrawable: Drawable
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
	
	private val controllerRef by WeakRef(controller)
	
	/**
	 * Assigning the same colour again does not create a new filter; SRC_IN recolours the
	 * drawable's opaque pixels with the tint.
	 */
	private var tint: Int by observable(Color.BLACK) { _, old, new ->
		if (old != new) {
			removeDrawable.colorFilter = PorterDuffColorFilter(new, PorterDuff.Mode.SRC_IN)
		}
	}

	fun setTintColor(color: Int) { tint = color }
	
	/**
	 * Returning 0 turns dragging off for this holder, which also happens when controllerRef yields
	 * null.
	 */
	override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
		return when {
			controllerRef?.canMove(viewHolder.adapterPosition) == true -> super.getDragDirs(recyclerView, viewHolder)
			else -> 0
		}
	}
	
	override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
		return when {
			controllerRef?.canDelete(viewHolder.adapterPosition) == true -> super.getSwipeDirs(recyclerView, viewHolder)
			else -> 0
		}
	}
	
	override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
		val sourcePos = source.adapterPosition
		val targetPos = target.adapterPosition
		
		val controller = controllerRef ?: return false
		
		// Both positions must be movable, so an item cannot be dragged past a fixed one; returning
		// true tells ItemTouchHelper the move took place.
		if (controller.canMove(sourcePos) && controller.canMove(targetPos)) {
			controller.move(sourcePos, targetPos)
			return true
		}
		
		return false
	}
	
	override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
		controllerRef?.delete(viewHolder.adapterPosition)
	}
	
	private val swipeBounds = Rect()
	private val drawBounds = Rect()
	
	override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
			val itemView = viewHolder.itemView
			
			val gravity: Int
			// In a left swipe the strip runs back from the right edge by |dX|; for example, right
			// 1080 and dX -200 give 880..1080.
			if (dX < 0) {
				swipeBounds.set(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
				gravity = Gravity.RIGHT
			} else {
				swipeBounds.set(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
				gravity = Gravity.LEFT
			}
			
			// Places the drawable at its intrinsic size inside swipeBounds, centred vertically and
			// inset by removePadding pixels from the edge the swipe uncovers.
			Gravity.apply(
				gravity or Gravity.CENTER_VERTICAL,
				removeDrawable.intrinsicWidth,
				removeDrawable.intrinsicHeight,
				swipeBounds,
				removePadding.toInt(), 0,
				drawBounds
			)
			
			// Opacity tracks progress toward the threshold: with a width of 1000, dX 250 and a
			// threshold of 0.5, the result is 0.25 / 0.5 = 0.5. The clamp keeps it between 30% and
			// full.
			val alpha = MathUtils.clamp(
				(abs(dX) / recyclerView.measuredWidth) / getSwipeThreshold(viewHolder),
				0.3f, 1f
			)
			removeDrawable.alpha = (0xff * alpha).toInt()
			removeDrawable.bounds = drawBounds
			
			
			// The clip hides any part of the icon that lies outside the strip while that strip is
			// still narrow.
			c.withClip(swipeBounds) {
				removeDrawable.draw(c)
			}
		}
		
		// The super call applies the dX and dY offset to the item view.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
	}
	
	override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
		super.clearView(recyclerView, viewHolder)
		recyclerView.requestLayout()
	}
	
	interface Controller {
		fun canMove(position: Int): Boolean
		
		fun move(source: Int, target: Int)
		
		fun canDelete(position: Int): Boolean
		
		fun delete(position: Int)
	}
	
	companion object {
		fun attach(dragDirs: Int, swipeDirs: Int, recyclerView: RecyclerView, drawable: Drawable, controller: Controller): StreamTouchHelper {
			// The icon's horizontal inset is 35 times the context's density value.
			val offset = recyclerView.context.density * 35
			
			val helper = StreamTouchHelper(dragDirs, swipeDirs, controller, offset, drawable)
			val touchHelper = ItemTouchHelper(helper)
			
			touchHelper.attachToRecyclerView(recyclerView)
			return helper
		}
	}
}
