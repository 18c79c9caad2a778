/*
 * Shows a list of VidiPlace items by name and reports a tapped row to a PlacesListListener. The
 * owner replaces the whole list through updateDataSet, which redraws every row. onBindViewHolder
 * then fills each recycled PlaceViewHolder from the item at its position and attaches that row's
 * click handler.
 */
package com.melvonix.android.vidi.location

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.VidiPlace
import com.melvonix.android.vidi.video.record.PlacesListListener

class LocationsRecentRecyclerViewAdapter(private val listener: PlacesListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var vidiPlaces: List<VidiPlace> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_location_recent, parent, false)

        return PlaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vidiPlace = vidiPlaces[position]
        if (holder is PlaceViewHolder) {
            holder.updateData(vidiPlace)

            // Set again on each bind so a tap reports the place this recycled row now shows, not
            // one bound earlier.
            holder.itemView.setOnClickListener {
                listener.onPlaceClick(vidiPlace)
            }
        }
    }

    override fun getItemCount(): Int {
        return vidiPlaces.count()
    }

    fun updateDataSet(vidiPlaces: List<VidiPlace>) {
        // Keeps the caller's list; onBindViewHolder indexes into it, so it should only change
        // through another call here.
        this.vidiPlaces = vidiPlaces
        notifyDataSetChanged()
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var vidiPlace: VidiPlace

        fun updateData(vidiPlace: VidiPlace) {
            this.vidiPlace = vidiPlace

            // The !! throws if cell_location_recent has no locationTextView.
            itemView.findViewById<TextView>(R.id.locationTextView)!!.text = vidiPlace.name
        }
    }
}
