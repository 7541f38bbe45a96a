/*
 * Backs an autocomplete dropdown: channels is the list shown, defaultChannels the list for an
 * empty query, and query the text last published by the filter. The Filter searches by name
 * through discovery and swaps in the shown list when results are published. setDefaultChannels
 * changes the shown list only while no query is active. With a null discovery every search shows
 * the defaults.
 */
package com.obdaro.android.mln.weather.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import com.obdaro.android.mln.databinding.DropdownItem1lineEndImageBinding
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import timber.log.Timber

/**
 * Suggestions of the weather location search: the default channels (nearby ones, maybe led by the
 * "Find Nearby" entry) while the query is empty, else the channels whose name matches the query.
 */
class WeatherSearchAdapter(private val discovery: WeatherChannelDiscovery?) : BaseAdapter(), Filterable {

    private var defaultChannels: List<WeatherContentChannel> = emptyList()
    private var channels: List<WeatherContentChannel> = emptyList()
    private var query: CharSequence? = null

    fun setDefaultChannels(defaults: List<WeatherContentChannel>) {
        // toList copies the list, so later changes to the caller's list do not reach the adapter.
        defaultChannels = defaults.toList()
        if (query.isNullOrEmpty()) {
            channels = defaultChannels
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = channels.size

    override fun getItem(position: Int): WeatherContentChannel = channels[position]

    /**
     * Ids are positions, so an item's id changes whenever the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is bound again instead of inflated, and only a missing convertView
        // inflates a new row.
        val binding = convertView?.let { DropdownItem1lineEndImageBinding.bind(it) }
                ?: DropdownItem1lineEndImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val channel = getItem(position)
        binding.itemName.text = channel.name
        // The end icon appears only on the user-location entry.
        binding.itemIcon.visibility =
                if (channel is WeatherSearchFragment.UserLocationChannel) View.VISIBLE else View.GONE
        return binding.root
    }

    override fun getFilter(): Filter = object : Filter() {

        /** Runs on the filter's worker thread, so the name lookup may block. */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val found = if (constraint.isNullOrBlank() || discovery == null) {
                defaultChannels
            } else try {
                // Blocks on the search: toList().toBlocking().single() gathers every match into
                // one list. The query is trimmed first, so "  Austin " searches for "Austin".
                discovery.lookupChannelByName(constraint.toString().trim()).toList().toBlocking().single()
            } catch (e: RuntimeException) {
                Timber.w(e, "Weather channel search failed for %s", constraint)
                // A failed search shows no suggestions, not the defaults.
                emptyList<WeatherContentChannel>()
            }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The query is kept so that setDefaultChannels can tell whether search results are
            // showing.
            query = constraint
            channels = (results.values as? List<WeatherContentChannel>) ?: emptyList()
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
                (resultValue as? WeatherContentChannel)?.name ?: ""
    }
}
