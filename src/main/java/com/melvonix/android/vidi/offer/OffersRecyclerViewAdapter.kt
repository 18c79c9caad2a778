/*
 * Renders a list of offers behind a single header row in a RecyclerView. Position 0 is always the
 * header, and each later position maps to offers[position - 1], which is why the count adds one.
 * Item holders keep the offer they last bound and pass it to the listener on click. updateDataSet
 * replaces the whole list and redraws every row.
 */
package com.melvonix.android.vidi.offer

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.Offer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class OffersRecyclerViewAdapter(private val listener: OffersListListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private enum class ViewType(val rawValue: Int) {
        HEADER(0),
        ITEM(1)
    }

    private val offers = mutableListOf<Offer>()

    class OfferHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The click listener is set once here and reads the offer field only when a click happens, so
     * it reports whatever updateData bound most recently, even after the holder is recycled.
     */
    class OfferItemViewHolder(itemView: View, listener: OffersListListener) : RecyclerView.ViewHolder(itemView) {
        private lateinit var offer: Offer

        init {
            itemView.setOnClickListener({ listener.onOfferClick(offer) })
        }

        fun updateData(offer: Offer) {
            this.offer = offer
            itemView.findViewById<TextView>(R.id.titleTextView).text = offer.title
            // A null price sets null text, so the price view shows nothing.
            itemView.findViewById<TextView>(R.id.priceTextView).text = offer.price?.formatted

            // Glide loads the banner asynchronously, caches it on disk for every strategy and
            // center-crops it into the image view.
            Glide
                    .with(itemView.context)
                    .load(offer.imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop())
                    .into(itemView.findViewById<ImageView>(R.id.bannerImageView))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header, and every other position is an offer row.
        return if (position == 0) ViewType.HEADER.rawValue else ViewType.ITEM.rawValue
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.HEADER.rawValue -> OfferHeaderViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.cell_offer_header, parent, false))
            else -> OfferItemViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.cell_offer, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OfferItemViewHolder -> if (getItemViewType(position) == ViewType.ITEM.rawValue)
                // Subtract one to skip the header, so position 3 binds offers[2]. The header
                // holder has no data and is left as inflated.
                holder.updateData(offers[position - 1])
        }
    }

    override fun getItemCount(): Int {
        // Add one for the header row, so an empty list still shows one row.
        return offers.size + 1
    }

    fun updateDataSet(offers: List<Offer>) {
        this.offers.clear()
        this.offers.addAll(offers)
        // Every row is redrawn, because the change is not split into inserts or removals.
        this.notifyDataSetChanged()
    }
}
