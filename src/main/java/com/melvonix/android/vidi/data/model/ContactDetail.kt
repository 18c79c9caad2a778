/*
 * Holds a contact's first and last name, email, phone number and country code, read from and
 * written to JSON with snake_case keys.
 */
package com.melvonix.android.vidi.data.model

import org.json.JSONObject

/**
 * The primary constructor leaves every field null by default, in which case toJson yields an empty
 * object.
 */
data class ContactDetail (
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var phoneNumber: String? = null,
    var countryCode: String? = null
){

    constructor(contactJson: JSONObject): this( //optString -> a missing key is read as ""
        firstName = contactJson.optString("first_name"),
        lastName = contactJson.optString("last_name"),
        email = contactJson.optString("email"),
        countryCode = contactJson.optString("country_code"),
        phoneNumber = contactJson.optString("phone_number")
    )

    /**
     * putOpt skips null values but writes empty strings, so an object built from JSON writes all
     * five keys back.
     */
    fun toJson() : JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putOpt("first_name", firstName)
        jsonObject.putOpt("last_name", lastName)
        jsonObject.putOpt("email", email)
        jsonObject.putOpt("country_code", countryCode)
        jsonObject.putOpt("phone_number", phoneNumber)
        return jsonObject
    }

}
