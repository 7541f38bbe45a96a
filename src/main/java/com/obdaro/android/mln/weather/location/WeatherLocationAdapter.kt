/*
 * Lays out a weather location list in a fixed order: a nearby cell at position 0, an optional
 * tutorial at 1, the user's locations, and a unit selector last. Each method that changes
 * locations edits locationList and then sends a change notification. The notified position is the
 * list index shifted by headerSize. Locations are matched by their data id, not by object
 * identity.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationPresenter
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherUnitStreamData
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData

class WeatherLocationAdapter(extensions: List<StreamAdapter.Extension<*, *, *, *, *, *>>) : StreamAdapter(extensions) {

    /**
     * Null while hidden; when present it pushes every location one position down.
     */
    private var tutorialCell: Cell<*, *, *>? = null
    private val nearbyCell: Cell<*, *, *> = createCell(WeatherLocationStreamData.Static())
    private val locationList: MutableList<Cell<*, *, *>> = mutableListOf()
    private val unitSelector: Cell<*, *, *> = createCell(WeatherUnitStreamData())

    /**
     * The number of cells before the first location: 1 with only the nearby cell, 2 when the
     * tutorial is also shown.
     */
    private val headerSize: Int
        get() = if (tutorialCell == null) 1 else 2

    /**
     * Only the saved locations are checked; the nearby cell is left out.
     */
    fun refreshPushEnabled() {
        locationList.forEach {
            (it.presenter as? WeatherLocationPresenter)?.checkPushEnabled()
        }
    }

    fun refreshPresenters() {
        (nearbyCell.presenter as? WeatherLocationPresenter)?.refreshConditionData()
        locationList.forEach {
            (it.presenter as? WeatherLocationPresenter)?.refreshConditionData()
        }
    }

    fun indexOfLocation(location: WeatherLocationStreamData): Int {
        // Converts a list index to an adapter position; with the tutorial shown, list index 0
        // becomes position 2.
        val i = locationList.indexOfFirst { it.data.id == location.id }
        return if (i < 0) -1 else i + headerSize
    }

    fun hideTutorial() {
        if (tutorialCell != null) {
            tutorialCell = null
            // The tutorial can only sit at position 1.
            notifyItemRemoved(1)
        }
    }

    fun showTutorial(tutorial: TutorialStreamData) {
        // Replacing a shown tutorial is sent as a removal followed by an insertion at the same
        // position.
        if (tutorialCell != null) {
            notifyItemRemoved(1)
        }
        tutorialCell = createCell(tutorial)
        notifyItemInserted(1)
    }

    fun getData(position: Int): StreamData {
        return getCell(position).data
    }

    /**
     * A full replacement, so it uses the coarse notifyDataSetChanged rather than per-item
     * notifications.
     */
    fun setLocations(locations: List<WeatherLocationStreamData>) {
        val cells = locations.map { createCell(it) }
        locationList.clear()
        locationList.addAll(cells)
        notifyDataSetChanged()
    }

    fun removeLocation(location: WeatherLocationStreamData) {
        val position = locationList.indexOfFirst { it.data.id == location.id }
        // Throws IllegalStateException listing the current locations when the id is not found.
        check(position > -1) { "Unable to remove location that isn't in the adapter : $location [${locationList.map { it.data }}]" }
        locationList.removeAt(position)
        notifyItemRemoved(position + headerSize)
    }

    fun moveLocation(source: WeatherLocationStreamData, target: WeatherLocationStreamData) {
        val sourcePosition = locationList.indexOfFirst { it.data.id == source.id }
        val targetPosition = locationList.indexOfFirst { it.data.id == target.id }
        check(sourcePosition > -1) { "Unable to find source location in move : $source [${locationList.map { it.data }}]" }
        check(targetPosition > -1) { "Unable to find target location in move : $target [${locationList.map { it.data }}]" }
        // The source cell goes to the target's old index. For example, moving A onto C in [A, B,
        // C] gives [B, C, A], and the notification uses positions taken before the move.
        val cell = locationList.removeAt(sourcePosition)
        locationList.add(targetPosition, cell)
        notifyItemMoved(sourcePosition + headerSize, targetPosition + headerSize)
    }

    fun appendLocation(location: WeatherLocationStreamData) {
        val cell = createCell(location)
        locationList.add(cell)
        // The new cell is last in the list, just before the unit selector.
        val position = locationList.size - 1
        notifyItemInserted(position + headerSize)
    }

    override fun getItemCount(): Int {
        // The +1 is the unit selector; with no tutorial and 3 locations the count is 5.
        return headerSize + locationList.size + 1
    }

    override fun getCell(position: Int): Cell<*, out ListPresenter<*>, out PresentableViewHolder<*, *>> {
        val tutorialCell = this.tutorialCell
        return when {
            position == 0                        -> nearbyCell
            position == 1 && tutorialCell != null -> tutorialCell
            // With the tutorial shown and 3 locations, positions 2 to 4 map to list indices 0 to 2
            // and position 5 falls through to the unit selector.
            position < locationList.size + headerSize        -> locationList[position - headerSize]
            else                                 -> unitSelector
        }
    }

}
