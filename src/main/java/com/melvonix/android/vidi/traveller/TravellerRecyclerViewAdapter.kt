/*
 * Shows one editable form per traveller in a RecyclerView and keeps each traveller's contact
 * detail in step with what the user types. The adapter owns the list and passes itself to every
 * view holder as that holder's listener. A holder's text watcher builds a ContactDetail from the
 * focused field and reports it with the holder's adapter position, and the adapter stores it on
 * that traveller. Binding runs the other way, writing the stored details into the fields.
 */
package com.melvonix.android.vidi.traveller

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melvonix.android.framework.extensions.isEmail
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.model.ContactDetail
import com.melvonix.android.vidi.data.model.Traveller

/**
 * The adapter is the holders' own listener, so it stores their edits in travellers itself; of the
 * two callbacks, only country code clicks reach the outer listener.
 */
class TravellerRecyclerViewAdapter(private val listener: TravellerListListener): RecyclerView.Adapter<RecyclerView.ViewHolder>(), TravellerListListener {

    private val travellers: ArrayList<Traveller> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_traveller, parent, false)
        return TravellerViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val traveller = travellers[position]
        (holder as? TravellerViewHolder)?.updateData(traveller, position)
    }

    override fun getItemCount(): Int {
        return travellers.size
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the adapter's notify
     * calls.
     */
    fun getItems(): ArrayList<Traveller> {
        return travellers
    }

    fun getItem(position: Int): Traveller {
        return travellers[position]
    }

    fun updateDataSet(travellers: ArrayList<Traveller>) {
        this.travellers.clear()
        // Each incoming traveller is wrapped in a new Traveller built from it rather than stored
        // directly.
        this.travellers.addAll(travellers.map { Traveller(it) })
        notifyDataSetChanged()
    }

    fun updateTravellerDetail(position: Int, contactDetail: ContactDetail) {

        travellers.getOrNull(position)?.contactDetail = contactDetail
        notifyItemChanged(position)
    }

    override fun onCountryCodeClick() {

        listener.onCountryCodeClick()
    }

    /**
     * Stores the edit without notifying, so the row being typed into is not rebound. A position of
     * -1, which adapterPosition gives for an unbound holder, makes getOrNull return null, and the
     * edit is dropped.
     */
    override fun onTravellerDetailUpdated(position: Int, contactDetail: ContactDetail) {

        val traveller = travellers.getOrNull(position)

        traveller?.contactDetail = contactDetail
    }

    /**
     * One watcher instance serves all four text fields, so afterTextChanged has to work out which
     * field changed.
     */
    private class TravellerViewHolder(itemView: View, val listener: TravellerListListener): RecyclerView.ViewHolder(itemView), TextWatcher {

        private lateinit var traveller: Traveller

        init {

            itemView.findViewById<TextInputEditText>(R.id.firstNameTextInput).addTextChangedListener(this)
            itemView.findViewById<TextInputEditText>(R.id.lastNameTextInput).addTextChangedListener(this)
            itemView.findViewById<TextInputEditText>(R.id.emailTextInput).addTextChangedListener(this)
            itemView.findViewById<TextInputEditText>(R.id.phoneNumberTextInput).addTextChangedListener(this)

            itemView.findViewById<TextInputEditText>(R.id.countryCodeEditInput).setOnClickListener {

                listener.onCountryCodeClick()
            }
        }

        fun updateData(traveller: Traveller, position: Int) {

            this.traveller = traveller

            // A traveller without a stored detail is rendered from a fresh ContactDetail, which is
            // not saved back to the traveller here.
            val contactDetail = traveller.contactDetail ?: ContactDetail()

            itemView.findViewById<TextView>(R.id.headerTextView).text = traveller.title
            itemView.findViewById<TextInputEditText>(R.id.firstNameTextInput).setText(contactDetail.firstName)
            itemView.findViewById<TextInputEditText>(R.id.lastNameTextInput).setText(contactDetail.lastName)

            // GONE also frees the layout space, so non-lead rows show only the header and the two
            // name fields.
            itemView.findViewById<TextInputLayout>(R.id.emailInputLayout).visibility = changeVisibility(this.traveller.isLeadTraveller)
            itemView.findViewById<TextInputEditText>(R.id.countryCodeEditInput).visibility = changeVisibility(this.traveller.isLeadTraveller)
            itemView.findViewById<TextInputLayout>(R.id.phoneNumberInputLayout).visibility = changeVisibility(this.traveller.isLeadTraveller)

            if (this.traveller.isLeadTraveller) {

                itemView.findViewById<TextInputEditText>(R.id.emailTextInput).setText(contactDetail.email)
                itemView.findViewById<TextInputEditText>(R.id.phoneNumberTextInput).setText(contactDetail.phoneNumber)
                itemView.findViewById<TextInputEditText>(R.id.countryCodeEditInput).setText(contactDetail.countryCode)
            }
        }

        private fun changeVisibility(isLeadTraveller: Boolean): Int {
            return if (isLeadTraveller)
                View.VISIBLE
            else View.GONE
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

            // The setText calls in updateData fire this watcher too. Going by focus means only the
            // field the user is in counts, and a change with no field focused is ignored.
            val editedView = arrayOf(
                    itemView.findViewById<TextInputEditText>(R.id.firstNameTextInput),
                    itemView.findViewById<TextInputEditText>(R.id.lastNameTextInput),
                    itemView.findViewById<TextInputEditText>(R.id.emailTextInput),
                    itemView.findViewById<TextInputEditText>(R.id.phoneNumberTextInput),
                    itemView.findViewById<TextInputEditText>(R.id.countryCodeEditInput)
            ).firstOrNull { it.isFocused() }

            editedView ?: return

            // A detail created here reaches the traveller only through the listener call at the
            // end.
            val contactDetail = traveller.contactDetail ?: ContactDetail()

            if( editedView == itemView.findViewById<TextInputEditText>(R.id.firstNameTextInput)) {

                contactDetail.firstName = editedView?.text.toString()
            }
            if(editedView == itemView.findViewById<TextInputEditText>(R.id.lastNameTextInput)) {

                contactDetail.lastName = editedView?.text.toString()
            }

            // Email and phone edits are recorded only for the lead traveller, matching the fields
            // that updateData shows.
            if (traveller.isLeadTraveller) {

                if(editedView == itemView.findViewById<TextInputEditText>(R.id.emailTextInput)) {

                    contactDetail.email = editedView?.text.toString()

                    // text.toString() never yields null, so isEmail alone decides whether the
                    // layout shows the format error.
                    if(contactDetail.email != null && contactDetail.email!!.isEmail()) {

                        itemView.findViewById<TextInputLayout>(R.id.emailInputLayout).error = null
                    } else {
                        itemView.findViewById<TextInputLayout>(R.id.emailInputLayout).error = itemView.context.getString(R.string.user_profile_form_error_invalid_email_format)
                    }
                }

                if(editedView == itemView.findViewById<TextInputEditText>(R.id.phoneNumberTextInput)) {

                    contactDetail.phoneNumber = editedView?.text.toString()
                }
            }

            // For example, typing in row 2's last name field sets lastName, and the adapter then
            // stores the detail on travellers[2]. A focused country code field matches none of the
            // branches above, so the detail is reported unchanged.
            listener.onTravellerDetailUpdated(adapterPosition, contactDetail)
        }
    }
}
