/*
 * Shows Variant items in a RecyclerView, inflating one cell layout per row and sending row clicks
 * to the listener passed in. updateDataSet replaces the whole list and redraws every row.
 * onBindViewHolder then passes each variant to its holder, which fills the price texts from the
 * first adult age band and sets the data-binding variable.
 */
package com.melvonix.android.vidi.variant

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.extension.firstAdultAgeBand
import com.melvonix.android.vidi.data.model.Variant
import com.melvonix.android.vidi.databinding.CellVariantBinding

class VariantsRecyclerViewAdapter(
        private val listener: VariantsListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list reference as given, not a copy.
     */
    private var variants: List<Variant> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_variant, parent, false)
        return VariantViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = variants[position]

        // Only VariantViewHolder instances receive data; any other holder type is left unbound.
        when (holder) {
            is VariantViewHolder -> {
                holder.updateData(data)
            }
        }
    }

    override fun getItemCount() = variants.size

    fun updateDataSet(variants: List<Variant>) {
        this.variants = variants

        // Redraws every row rather than reporting item-level changes, so updates are not animated.
        notifyDataSetChanged()
    }

    class VariantViewHolder(itemView: View, listener: VariantsListListener) : RecyclerView.ViewHolder(itemView) {

        private var dataBinding: CellVariantBinding? = DataBindingUtil.bind(itemView)
        private lateinit var variant: Variant

        init {
            // The variant is read when the click happens, so a recycled holder reports whichever
            // variant was bound to it last.
            itemView.setOnClickListener {
                listener.onVariantClick(variant)
            }
        }

        fun updateData(variant: Variant) {
            val firstAdultAgeBand = variant.ageBands.firstAdultAgeBand
            // Price texts come from the adult age band, and are cleared when there is none.
            itemView.findViewById<TextView>(R.id.priceTextView).text = firstAdultAgeBand?.price?.formatted
            itemView.findViewById<TextView>(R.id.valuePriceTextView).text = firstAdultAgeBand?.valuePrice?.formatted
            // Stored before binding so the click listener and the layout binding refer to the same
            // variant.
            this.variant = variant
            this.dataBinding?.variant = this.variant
        }
    }

}
