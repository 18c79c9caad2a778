/*
 * Lists places by name and optional address, and passes each tapped place to a PlacesListListener.
 * updateDataSet replaces the whole list and triggers a full rebind. On each bind, the holder fills
 * in the text, a click listener capturing that place is attached, and the attribution image is
 * toggled so that only the final row shows it.
 */
package com.melvonix.android.vidi.video.record

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.VidiPlace

import java.util.ArrayList

class PlacesRecyclerViewAdapter(
    private val listener: PlacesListListener
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var vidiPlaces: List<VidiPlace> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellView =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_place, parent, false)
        return PlaceViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vidiPlace = this.vidiPlaces[position]

        when (holder) {
            is PlaceViewHolder -> {
                holder.updateData(vidiPlace)
                // Set again on every bind so a recycled cell reports the place it now shows, not
                // the one it held before.
                holder.itemView.setOnClickListener {
                    listener.onPlaceClick(vidiPlace)
                }

                // If this is the last cell in the list, show the "Attributions by Google" icon
                holder.itemView.findViewById<ImageView>(R.id.googleAttributeImageView).visibility =
                        if (position == itemCount - 1) View.VISIBLE else View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return vidiPlaces.size
    }

    fun updateDataSet(vidiPlaces: List<VidiPlace>) {
        this.vidiPlaces = vidiPlaces
        // A full rebind also moves the last-row image when the list size changes.
        notifyDataSetChanged()
    }

    class PlaceViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        private lateinit var vidiPlace: VidiPlace

        fun updateData(vidiPlace: VidiPlace) {
            this.vidiPlace = vidiPlace

            itemView.findViewById<TextView>(R.id.nameTextView).text = this.vidiPlace.name

            // An empty address hides the field instead of leaving a blank line; visibility is set
            // in both branches so recycled cells reset.
            if (vidiPlace.address.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.addressTextView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.addressTextView).text = this.vidiPlace.address
            } else {
                itemView.findViewById<TextView>(R.id.addressTextView).visibility = View.GONE
            }
        }
    }
}
