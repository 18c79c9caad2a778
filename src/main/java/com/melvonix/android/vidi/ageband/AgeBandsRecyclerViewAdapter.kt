/*
 * Displays a list of age bands in a RecyclerView, using one of two row styles fixed for the
 * adapter's lifetime by isEditable. The read-only row shows title, price and value price, and
 * enables a tap only when the band is available on the selected date. The editable row shows a
 * quantity stepper. Callers push all data through updateDataSet, which replaces the bands, the
 * date and the quantity map and redraws every row. onBindViewHolder gives each holder only the
 * values its row uses, and both holders report taps and quantity changes back through the shared
 * listener.
 */
package com.melvonix.android.vidi.ageband

import android.databinding.DataBindingUtil
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.extension.getTitleWithRangePax
import com.melvonix.android.vidi.data.extension.isAgeBandAvailableOn
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.databinding.CellEdtiableAgeBandBinding
import com.prolificinteractive.materialcalendarview.CalendarDay

class AgeBandsRecyclerViewAdapter(
        private val listener: AgeBandsListListener,
        private val isEditable: Boolean = false) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedDate: CalendarDay? = null
    private var ageBands: List<AgeBand> = ArrayList()
    /**
     * Quantities keyed by age band id. When the map is null or has no entry for a band, that
     * band's editable row shows 0.
     */
    private var priceGroups: HashMap<Int, Int>? = hashMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is not consulted: isEditable never changes after construction, so every row of
        // one adapter inflates the same layout.
        return if (isEditable) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_edtiable_age_band, parent, false)
            EditableAgeBandViewHolder(view, listener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_age_band, parent, false)
            AgeBandViewHolder(view, listener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ageBand = ageBands[position]
        // The holder class always matches isEditable, so only one of these branches ever runs for
        // a given adapter.
        when (holder) {
            is AgeBandViewHolder -> {
                holder.updateData(ageBand, selectedDate)
            }
            is EditableAgeBandViewHolder -> {
                val quantity = priceGroups?.get(ageBand.id) ?: 0
                holder.updateData(ageBand, quantity)
            }
        }
    }

    override fun getItemCount(): Int {
        return ageBands.size
    }

    /**
     * The defaults are null, so a call with only ageBands clears both the date and the quantities.
     * With no date, every read-only row is greyed out and cannot be tapped.
     */
    fun updateDataSet(ageBands: List<AgeBand>, selectedDate: CalendarDay? = null, priceGroups: HashMap<Int, Int>? = null) {
        this.ageBands = ageBands
        this.selectedDate = selectedDate
        this.priceGroups = priceGroups
        // A full refresh is used because the list, the date and the quantities can all change
        // together.
        notifyDataSetChanged()
    }

    class AgeBandViewHolder(itemView: View,
                            val listener: AgeBandsListListener) :
            RecyclerView.ViewHolder(itemView) {

        private lateinit var ageBand: AgeBand

        /**
         * Returns before touching the row if the context or the band's variant offer is null. In
         * that case the row keeps whatever it showed before.
         */
        fun updateData(ageBand: AgeBand, selectedDate: CalendarDay?) {

            val context = itemView.context ?: return
            val offer = ageBand.variant?.offer ?: return

            this.ageBand = ageBand

            // Title & Price
            itemView.findViewById<TextView>(R.id.titleTextView).text = ageBand.getTitleWithRangePax(context)
            itemView.findViewById<TextView>(R.id.priceTextView).text = this.ageBand.price?.formatted
            itemView.findViewById<TextView>(R.id.valuePriceTextView).text = this.ageBand.valuePrice?.formatted
            // The value price is hidden when it equals the price by equals(), which includes the
            // case where both are null.
            itemView.findViewById<TextView>(R.id.valuePriceTextView).visibility = if (this.ageBand.price == this.ageBand.valuePrice) View.GONE else View.VISIBLE

            val date = selectedDate?.date
            // A row is tappable and highlighted only when a date is selected and the offer reports
            // the band as available on that date.
            if (date != null && offer.isAgeBandAvailableOn(this.ageBand, date)) {
                itemView.findViewById<TextView>(R.id.priceTextView).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(ContextCompat.getColor(context, R.color.colorBlack1))
                itemView.setOnClickListener {
                    listener.onAgeBandClick(this.ageBand)
                }
                itemView.findViewById<TextView>(R.id.selectTextView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.priceTextView).setTextColor(ContextCompat.getColor(context, R.color.colorBlack3))
                itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(ContextCompat.getColor(context, R.color.colorBlack3))
                // A recycled row may still hold the click listener of an available band.
                itemView.setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.selectTextView).visibility = View.GONE
            }

            val installation = Installation.current(itemView.context)
            // The flag is compared with true because the extension's result may be null. The debug
            // group is only ever made visible here.
            if (installation.getShowDebugInfo(itemView.context) == true) {
                itemView.findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.debugVariantTextView).text = "Variant ID: ${this.ageBand.variantId}"
                itemView.findViewById<TextView>(R.id.debugAgeBandTextView).text = "AgeBand ID: ${this.ageBand.id}"
                itemView.findViewById<TextView>(R.id.debugGroupTextView).text = "Group ID: ${this.ageBand.groupId}"
            }
        }

    }

    class EditableAgeBandViewHolder(itemView: View,
                                    listener: AgeBandsListListener) :
            RecyclerView.ViewHolder(itemView) {

        /**
         * Set in updateData. The click listeners in init read it, so the holder must be bound
         * before any tap.
         */
        private lateinit var ageBand: AgeBand
        /**
         * The holder's own working copy of the count. It is seeded from priceGroups on each bind
         * and then changed by the stepper taps.
         */
        private var quantity: Int = 0
        private var dataBinding: CellEdtiableAgeBandBinding? = null

        init {
            dataBinding = DataBindingUtil.bind(itemView)

            itemView.setOnClickListener {
                listener.onAgeBandClick(ageBand)
            }

            itemView.findViewById<ImageButton>(R.id.editableStepperAddButton).setOnClickListener {
                val minCount = ageBand.minCount ?: 0
                val maxCount = ageBand.maxCount ?: 0

                // There is no upper bound check here. The add button is kept in range by
                // updateQuantity disabling it. For example, with min 1, max 3 and quantity 2, a
                // tap gives 3, and for an Adult band add is then disabled.
                quantity += 1
                updateQuantity(minCount, maxCount)

                listener.onAgeBandQuantityUpdate(ageBand, quantity)
            }

            itemView.findViewById<ImageButton>(R.id.editableStepperSubtractButton).setOnClickListener {
                val minCount = ageBand.minCount ?: 0
                val maxCount = ageBand.maxCount ?: 0

                // Stops at the band's minCount. If minCount is null this comparison is never true,
                // and the lower limit depends on the button being disabled.
                if (quantity == ageBand.minCount) return@setOnClickListener

                quantity -= 1
                updateQuantity(minCount, maxCount)

                listener.onAgeBandQuantityUpdate(ageBand, quantity)
            }
        }

        fun updateData(ageBand: AgeBand, quantity: Int) {
            this.ageBand = ageBand
            dataBinding?.ageBand = this.ageBand
            this.quantity = quantity

            val minAge = this.ageBand.ageFrom ?: 0
            val maxAge = this.ageBand.ageTo ?: 0

            // Builds the title suffix. ageFrom 18 with ageTo 99 gives ", 18+". When both are
            // missing or 0 the suffix is empty. Any other pair is formatted with the age range
            // string resource.
            val age = when {
                maxAge >= 99 -> ", $minAge+"
                minAge == 0 && maxAge == 0 -> ""
                else -> itemView.context.getString(R.string.fragment_offer_trip_details_title_age_range, minAge, maxAge)
            }
            itemView.findViewById<TextView>(R.id.editableTitleTextView).text = "${ageBand.name}$age"

            val minCount = this.ageBand.minCount ?: 0
            val maxCount = this.ageBand.maxCount ?: 0
            updateQuantity(minCount, maxCount)

            val installation = Installation.current(itemView.context)
            if (installation.getShowDebugInfo(itemView.context) == true) {
                itemView.findViewById<LinearLayout>(R.id.debugEditableViewGroup).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.debugEditableVariantTextView).text = "Variant ID: ${this.ageBand.variantId}"
                itemView.findViewById<TextView>(R.id.debugEditableAgeBandTextView).text = "AgeBand ID: ${this.ageBand.id}"
                itemView.findViewById<TextView>(R.id.debugEditableGroupTextView).text = "Group ID: ${this.ageBand.groupId}"
            }
        }

        /**
         * Writes the count and resets the divider tint, then enables or disables the two stepper
         * buttons from the limits and the current quantity.
         */
        private fun updateQuantity(minCount: Int, maxCount: Int) {
            itemView.findViewById<TextView>(R.id.editableQuantityTextView).text = quantity.toString()

            itemView.findViewById<ImageView>(R.id.editableStepperDividerImageView).clearColorFilter()

            // The rule set is chosen by a case-sensitive substring match on the band's name.
            if (ageBand.name.contains("Adult")) {
                when {
                    // The branches are tested in order. Equal limits, for example min 2 and max 2,
                    // lock both buttons and tint the divider, even when both are 0.
                    minCount == maxCount -> {
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), false)
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), false)
                        itemView.findViewById<ImageView>(R.id.editableStepperDividerImageView).setColorFilter(
                                ContextCompat.getColor(itemView.context, R.color.colorHintWhite),
                                PorterDuff.Mode.SRC_ATOP)
                    }
                    // A max of 0 with a non-zero min is treated as having no upper limit, so both
                    // buttons stay enabled.
                    maxCount == 0 -> {
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), true)
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), true)
                    }
                    // At or below the minimum only add is enabled. For example, min 1 with
                    // quantity 1 disables subtract.
                    quantity <= minCount -> {
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), true)
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), false)
                    }
                    quantity >= maxCount -> {
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), false)
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), true)
                    }
                    else -> {
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), true)
                        toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), true)
                    }
                }
            } else {
                // Only bands with both limits 0 are adjusted here. At quantity 0 subtract is
                // disabled. All other non-Adult bands keep their buttons' current state.
                if (minCount == 0 && maxCount == 0) {
                    toggleStepperButton(itemView.findViewById(R.id.editableStepperAddButton), true)
                    toggleStepperButton(itemView.findViewById(R.id.editableStepperSubtractButton), quantity != 0)
                }
            }
        }

        /**
         * A disabled button is tinted with the hint colour, and enabling it clears that tint.
         */
        private fun toggleStepperButton(button: ImageButton, isEnabled: Boolean) {
            button.isEnabled = isEnabled
            when {
                isEnabled -> button.clearColorFilter()
                else -> button.setColorFilter(
                        ContextCompat.getColor(button.context, R.color.colorHintWhite),
                        PorterDuff.Mode.SRC_ATOP)
            }
        }

    }

}
