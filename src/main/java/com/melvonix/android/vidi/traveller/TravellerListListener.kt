/*
 * Callbacks for country code taps and edited traveller contact details from a traveller list.
 */
package com.melvonix.android.vidi.traveller

import com.melvonix.android.vidi.data.model.ContactDetail

interface TravellerListListener {

    fun onCountryCodeClick()

    fun onTravellerDetailUpdated(position: Int, contactDetail: ContactDetail) {}
}
