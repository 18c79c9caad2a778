/*
 * Edits the contact details of an order item's travellers and writes them back to that order item.
 * The order item is looked up by its id from the fragment arguments in onCreate, and its
 * travellers fill the adapter in setupLayouts. Picking a country code goes out to
 * CountryCodesActivity and comes back through onActivityResult. Save runs the email check and,
 * when the typed phone differs from the signed-in profile, asks whether to update the profile as
 * well. Every successful path ends in updateOrderItemTravellers, which copies the adapter's list
 * into the order item and pops the back stack.
 */
package com.melvonix.android.vidi.offer

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.BaseFragment
import com.melvonix.android.framework.extensions.isEmail
import com.melvonix.android.framework.model.Country
import com.melvonix.android.framework.ui.country.CountryCodesActivity
import com.melvonix.android.framework.widget.BaseRecyclerView
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.OrderItemDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.Traveller
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.traveller.TravellerListListener
import com.melvonix.android.vidi.traveller.TravellerRecyclerViewAdapter

class OfferContactDetailsFormFragment : BaseFragment(), TravellerListListener {

    companion object {
        private const val ARG_OFFER_CONTACT_DETAILS_FORM_ORDER_ITEM_ID = "OfferContactDetailsFormFragment.orderItemId"

        private const val REQUEST_COUNTRY_CODE = 1

        /**
         * Only the order item's id goes into the arguments; onCreate fetches the item itself again
         * through OrderItemDataController.
         */
        fun newInstance(orderItem: OrderItem): OfferContactDetailsFormFragment {
            val fragment = OfferContactDetailsFormFragment()
            val arguments = Bundle()
            arguments.putInt(ARG_OFFER_CONTACT_DETAILS_FORM_ORDER_ITEM_ID, orderItem.id)
            fragment.arguments = arguments
            return fragment
        }
    }

    // Arguments
    private lateinit var orderItem: OrderItem

    // Adapters
    private lateinit var travellerRecyclerViewAdapter: TravellerRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // With no arguments the lookup uses id 0; if no item is found for the id, the method
        // returns before orderItem is assigned.
        val orderItem = OrderItemDataController.getOrderItemById(arguments?.getInt(ARG_OFFER_CONTACT_DETAILS_FORM_ORDER_ITEM_ID) ?: 0) ?: return
        this.orderItem = orderItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_contact_details_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? BaseActivity)?.let {
            // view is non-null here because onViewCreated runs after onCreateView has returned the
            // inflated layout.
            it.setSupportActionBar(this.view!!.findViewById(R.id.toolbar))
            it.supportActionBar?.setDisplayShowTitleEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.fragment_offer_details_form_title_contact_detail)
        }
        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_grey)
        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        setupLayouts()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.add(R.string.user_profile_form_button_save)?.apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Returning true marks the click as consumed; the keyboard is hidden first so that it
            // does not stay open over the save dialogs.
            setOnMenuItemClickListener {
                hideSoftInputKeyboard()
                saveContactDetails()
                true
            }
        }
    }

    private fun setupLayouts() {
        // The fragment is passed as the TravellerListListener, so a country code tap in the list
        // reaches onCountryCodeClick.
        travellerRecyclerViewAdapter = TravellerRecyclerViewAdapter(this)
        travellerRecyclerViewAdapter.updateDataSet(orderItem.travellers)
        view!!.findViewById<BaseRecyclerView>(R.id.travellerRecyclerView).adapter = travellerRecyclerViewAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's result is read under the "SELECTED_COUNTRY_CODE" extra; a missing extra
            // gives null and changes nothing.
            val country: Country? = data.getParcelableExtra("SELECTED_COUNTRY_CODE")
            country?.let {
                // The stored code is the calling code with a plus sign in front, for example 44
                // becomes "+44".
                updateCountryCode("+${it.callingCode}")
            }
        }
    }

    private fun updateCountryCode(countryCode: String) {
        // Only the traveller at position 0 gets the new code, and only if it already has a contact
        // detail.
        val traveller = travellerRecyclerViewAdapter.getItem(0) ?: return
        traveller.contactDetail?.let {
            it.countryCode = countryCode
            travellerRecyclerViewAdapter.updateTravellerDetail(0, it)
        }
    }

    private fun saveContactDetails() {
        val userProfile: UserProfile? = VidiAccountController.userProfile
        // If no traveller is marked as lead, Save does nothing. The contact detail of this lead
        // traveller is then written back to adapter position 0.
        val traveller: Traveller = travellerRecyclerViewAdapter.getItems().firstOrNull { it.isLeadTraveller } ?: return
        val email = traveller.contactDetail?.email

        // update to travelling details
        travellerRecyclerViewAdapter.updateTravellerDetail(0, traveller.contactDetail!!)

        // A null email passes this check. A non-null email that fails isEmail stops the save with
        // no dialog shown.
        if (email != null && !email.isEmail()) {
            return
        }

        // update phone number
        if (isUserProfilePhoneNumberChanged(userProfile, traveller)) {
            AlertDialog.Builder(requireContext())
                    .setTitle(null)
                    .setMessage(getString(R.string.fragment_offer_contact_details_form_title_dialog_update_profile_phone_number))
                    .setPositiveButton(android.R.string.yes) { _, _ -> updateUserProfileNumber(traveller) }
                    .setNegativeButton(android.R.string.no) { _, _ -> updateOrderItemTravellers() }
                    .show()
        } else {
            // With no profile, or an unchanged number, the travellers are stored right away
            // without a prompt.
            updateOrderItemTravellers()
        }
    }

    private fun updateUserProfileNumber(traveller: Traveller) {
        val context = context ?: return
        val userProfile = VidiAccountController.userProfile ?: return

        // The typed number goes on the profile before the update, as the BIG id does at checkout.
        userProfile.countryCode = traveller.contactDetail?.countryCode
        userProfile.phoneNumber = traveller.contactDetail?.phoneNumber

        // The dialog stays up until onComplete runs.
        val progressDialog = createProgressDialog(null, getString(R.string.user_profile_form_message_updating_profile))
        progressDialog.show()

        UserProfileDataController.updateUserProfile(context, userProfile, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                // If the fragment is no longer visible when the request finishes, the callback
                // ends here and does not go on to store travellers or pop.
                if (!isVisible) return

                progressDialog.dismiss()
                if (error != null) {
                    // On error the form stays open with its edits, so the user can press Save
                    // again.
                    showErrorDialog(error)
                } else {
                    updateOrderItemTravellers()
                }
            }
        })
    }

    private fun updateOrderItemTravellers() {
        val travellers: ArrayList<Traveller> = travellerRecyclerViewAdapter.getItems()
        // With an empty list nothing is stored and the screen stays open.
        val traveller = travellers.firstOrNull() ?: return

        orderItem.travellers = travellers
        // The first traveller's contact detail becomes the order item's contact detail, even when
        // a different traveller is the lead.
        orderItem.contactDetail = traveller.contactDetail
        // Popping the back stack returns to the screen that pushed this form.
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Returns true if either field differs. For example, a profile holding "+44" and "7700"
     * against a traveller holding "+44" and "7701" gives true. A null profile always gives false.
     */
    private fun isUserProfilePhoneNumberChanged(userProfile: UserProfile?, traveller: Traveller): Boolean {
        if (userProfile == null) return false
        if (userProfile.countryCode != traveller.contactDetail?.countryCode) return true
        if (userProfile.phoneNumber != traveller.contactDetail?.phoneNumber) return true
        return false
    }

    override fun onCountryCodeClick() {
        val intent = Intent(context, CountryCodesActivity::class.java)
        // Starting the picker from the fragment sends the result, with request code 1, to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_COUNTRY_CODE)
    }
}
