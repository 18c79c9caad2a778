/*
 * Holds the currencies and the selected code for the currency list, and binds each row's name and
 * check mark. The fragment fills it through updateDataSet. Each view holder keeps the currency
 * last bound to it, so a tap reports that currency to the listener.
 */
package com.melvonix.android.vidi.currency

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.Currency

internal class CurrencyRecyclerViewAdapter(private val listener: CurrencyListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the list, replaced only when a non-empty list is passed in.
     */
    private val currencies = ArrayList<Currency>()
    /**
     * The row whose code equals this value shows the check mark; null checks no row.
     */
    private var selectedCurrencyCode: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_currency, parent, false)

        return CurrencyViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currency = currencies[position]

        if (holder is CurrencyViewHolder) {
            holder.updateData(currency = currency, isSelected = (selectedCurrencyCode == currency.code))
        }
    }

    override fun getItemCount(): Int {
        return currencies.count()
    }

    /**
     * A null or empty list keeps the current rows, but the selection is always replaced, so
     * leaving out selectedCurrencyCode clears it. For example, updateDataSet(selectedCurrencyCode
     * = "X") keeps the rows and checks only X's row.
     */
    fun updateDataSet(currencies: List<Currency>? = null, selectedCurrencyCode: String? = null) {

        if (currencies != null && currencies.isNotEmpty()) {
            // clears the currencies
            this.currencies.clear()
            this.currencies.addAll(currencies)
        }

        this.selectedCurrencyCode = selectedCurrencyCode

        // Rebinds every row, since both the list and the check mark may have changed.
        notifyDataSetChanged()
    }

    class CurrencyViewHolder(itemView: View, listener: CurrencyListListener) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set on each bind, so the click listener, attached once in init, reports whichever
         * currency the recycled row shows at that moment.
         */
        private lateinit var currency: Currency

        init {
            itemView.setOnClickListener {
                listener.onCurrencyClick(currency)
            }
        }

        fun updateData(currency: Currency, isSelected: Boolean) {
            this.currency = currency

            itemView.findViewById<TextView>(R.id.nameTextView).text = this.currency.name
            itemView.findViewById<ImageView>(R.id.selectedImageView).visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }
}
