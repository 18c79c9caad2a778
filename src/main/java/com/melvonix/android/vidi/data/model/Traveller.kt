/*
 * Holds one traveller's age band id, lead flag, title and contact detail. It can be built from
 * JSON, which sets only the id and the flag, or copied from another Traveller. toJson writes the
 * names, the age band id and the lead flag back out. The age band itself is looked up through
 * AgeBandDataController each time it is read.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.vidi.data.controller.AgeBandDataController
import org.json.JSONException
import org.json.JSONObject

data class Traveller(var ageBandId:Int? = null, var isLeadTraveller:Boolean = false) {
    // Always resolved from ageBandId; a value assigned through the setter is never read back
    var ageBand:AgeBand? = null
         get() {
            if (ageBandId != null) {
                return AgeBandDataController.getAgeBandById(ageBandId!!)
            }
            return null
         }

    var title:String? = null
    var contactDetail: ContactDetail? = null

    /**
     * optInt yields 0 when "age_band_id" is missing or not a number, so ageBandId is never null
     * after this; title and contactDetail stay null.
     */
    constructor (jsonObject: JSONObject): this(
        ageBandId = jsonObject.optInt("age_band_id"),
        isLeadTraveller = jsonObject.optBoolean("lead_traveller")
    )

    constructor (traveller: Traveller): this(
        ageBandId = traveller.ageBandId,
        isLeadTraveller = traveller.isLeadTraveller
    ) {
        // A new ContactDetail is always built, even when the source has none (all fields then
        // null), so the copy's contactDetail is never null and edits to it leave the source's
        // untouched.
        this.contactDetail = ContactDetail(
                firstName = traveller.contactDetail?.firstName,
                lastName = traveller.contactDetail?.lastName,
                email = traveller.contactDetail?.email,
                phoneNumber = traveller.contactDetail?.phoneNumber,
                countryCode = traveller.contactDetail?.countryCode
        )
        this.title = traveller.title
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        // putOpt skips null values, so a missing name or contact detail leaves the key out instead
        // of writing null.
        jsonObject.putOpt("first_name", this.contactDetail?.firstName)
        jsonObject.putOpt("last_name", this.contactDetail?.lastName)
        jsonObject.putOpt("age_band_id", this.ageBandId)
        jsonObject.putOpt("lead_traveller", this.isLeadTraveller)

        return jsonObject
    }
}
