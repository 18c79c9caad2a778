/*
 * Adapts a list of Location items to data-bound cell_location rows and forwards row taps to a
 * LocationsListListener. updateDataSet swaps in a new list and redraws all rows. Each holder gets
 * a single click listener when it is created, and that listener reads whichever location
 * updateData last gave the holder.
 */
package com.melvonix.android.vidi.location

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.Location
import com.melvonix.android.vidi.databinding.CellLocationBinding

/**
 * Binding records the Location on its holder and binds it to the cell layout.
 */
class LocationsRecyclerViewAdapter(private val listener: LocationsListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so itemCount is zero until updateDataSet runs.
     */
    private var locations: List<Location> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_location, parent, false)

        return LocationViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val location = locations[position]
        // onCreateViewHolder only creates LocationViewHolder, so this check always passes.
        if (holder is LocationViewHolder) {
            holder.updateData(location)
        }
    }

    override fun getItemCount(): Int {
        return locations.count()
    }

    fun updateDataSet(locations: List<Location>) {
        this.locations = locations
        notifyDataSetChanged()
    }

    class LocationViewHolder(itemView: View, listener: LocationsListListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by updateData; a tap before the first bind would throw, since this lateinit field
         * would still be unset.
         */
        private lateinit var location: Location

        init {
            // Registered once per holder; it reads the location field at click time, so it follows
            // the holder through recycling.
            itemView.setOnClickListener {
                listener.onLocationClick(location)
            }
        }

        fun updateData(location: Location) {
            this.location = location
            // The cell is a binding layout that shows the location's fields.
            DataBindingUtil.bind<CellLocationBinding>(itemView)?.location = location
        }
    }
}
