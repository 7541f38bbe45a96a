/*
 * Paints a filled rectangle beside each visible RecyclerView item whose view holder implements
 * Selectable and reports itself selected. The colour starts as the constructor tint and can be
 * changed later through color.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.kotlin.extensions.allViews

class SelectedItemDecoration(tint: Int) : RecyclerView.ItemDecoration() {
	private val paint = Paint().apply {
		color = tint
	}
	var color: Int
		get() = paint.color
		set(value) {
			paint.color = value
		}
	
	private val bounds = RectF()
	
	override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		super.onDraw(canvas, parent, state)
		for (child in parent.allViews()) {
			val holder = parent.getChildViewHolder(child) as? Selectable ?: continue
			if (!holder.isSelected()) continue
			
			// Marker strip to the left of the selected item
			bounds.set(
				child.x - child.left,
				child.y, child.x,
				child.y + child.measuredHeight
			)
			canvas.drawRect(bounds, paint)
		}
	}
	
	interface Selectable {
		fun isSelected(): Boolean
	}
}
