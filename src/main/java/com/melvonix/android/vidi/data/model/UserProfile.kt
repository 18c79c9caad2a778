/*
 * Holds a user's profile and reads and writes it as JSON through the Person overrides. The JSON
 * constructor first fills the primary fields, then calls updateWithJson, which overwrites them and
 * also sets the id, currency, timestamps and video ids. toJson writes back only part of this
 * state. Both directions format the two timestamps with DATE_TIME_FORMAT in UTC.
 */
package com.melvonix.android.vidi.data.model

import com.melvonix.android.framework.authenticate.Person
import com.melvonix.android.framework.extensions.UTCStringWithFormat
import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.optNullableUUID
import com.melvonix.android.framework.extensions.toUTCDate
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

data class UserProfile(
    var firstName: String,
    var lastName: String,
    var email: String,
    var bio: String? = null,
    var website: String? = null,
    var countryCode: String? = null,
    var phoneNumber: String? = null,
    var bigId: String? = null,
    var profilePicture: String? = null,
    var uuid: UUID = UUID.randomUUID()
): Person {
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var currencyCode: String? = null

    var touristlyId: Int? = null
    var videoIds = arrayListOf<Int>()

    constructor(jsonObject: JSONObject) :
            this(
                firstName = jsonObject.getStringWithFallback("first_name"),
                lastName = jsonObject.getStringWithFallback("last_name"),
                email = jsonObject.getStringWithFallback("email"),
                bio = jsonObject.getStringWithFallback("bio"),
                website = jsonObject.getStringWithFallback("homepage_url"),
                countryCode = jsonObject.getStringWithFallback("country_code"),
                phoneNumber = jsonObject.getStringWithFallback("phone_number"),
                bigId = jsonObject.getStringWithFallback("big_id"),
                profilePicture = jsonObject.getStringWithFallback("profile_pic"),
                uuid = (jsonObject.optNullableUUID("uuid") ?: UUID.randomUUID())
            ) {
                // Runs after the primary constructor, so the values set here replace the ones
                // passed above.
                updateWithJson(jsonObject)
            }

    override fun updateWithJson(jsonObject: JSONObject) {
        // optInt gives 0 when "id" is absent, so touristlyId is non-null after parsing and toJson
        // will then always write "id".
        touristlyId = jsonObject.optInt("id")

        // Missing names, email, bio, website and picture become "", while country code, phone,
        // bigId and currency stay null.
        firstName = (jsonObject.optNullableString("first_name") ?: "")
        lastName = (jsonObject.optNullableString("last_name") ?: "")
        email = (jsonObject.optNullableString("email") ?: "")
        bio = (jsonObject.optNullableString("bio") ?: "")
        website = (jsonObject.optNullableString("homepage_url") ?: "")
        countryCode = (jsonObject.optNullableString("country_code"))
        phoneNumber = (jsonObject.optNullableString("phone_number"))
        bigId = (jsonObject.optNullableString("big_id"))
        profilePicture = (jsonObject.optNullableString("profile_pic") ?: "")
        currencyCode = (jsonObject.optNullableString("currency_code"))

        createdAt = jsonObject.getStringWithFallback("created_at", "").toUTCDate(DATE_TIME_FORMAT)
        updatedAt = jsonObject.getStringWithFallback("updated_at", "").toUTCDate(DATE_TIME_FORMAT)

        // getJSONArray throws JSONException when "video_ids" is missing or not an array, which
        // aborts the parse.
        val ids = jsonObject.getJSONArray("video_ids")
        // Appends without clearing, so applying the same JSON twice lists every id twice.
        for (index in 0 until ids.length()) {
            videoIds.add(ids.getInt(index))
        }

    }

    /**
     * Country code, phone number, bigId and video ids are never written.
     */
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        jsonObject.put("uuid", uuid.toString().toLowerCase())
        jsonObject.put("first_name", firstName)
        jsonObject.put("last_name", lastName)
        jsonObject.put("email", email)
        // With org.json, putting a null value removes the key, so a null bio or website is simply
        // left out.
        jsonObject.put("bio", bio)
        jsonObject.put("homepage_url", website)
        jsonObject.put("profile_pic", profilePicture)

        if (currencyCode != null) {
            jsonObject.put("currency_code", currencyCode)
        }

        if (createdAt != null) {
            jsonObject.put("created_at", createdAt!!.UTCStringWithFormat(DATE_TIME_FORMAT, Locale.US))
        }
        if (updatedAt != null) {
            jsonObject.put("updated_at", updatedAt!!.UTCStringWithFormat(DATE_TIME_FORMAT, Locale.US))
        }

        if (touristlyId != null) {
            jsonObject.put("id", touristlyId)
        }

        return jsonObject
    }

    val fullName:String
        get() {
            // An empty last name leaves a trailing space, e.g. "Ana" and "" give "Ana ".
            return firstName +" "+lastName
        }

    companion object {
        /**
         * 24-hour pattern with no zone field, so the UTC conversion on both sides is what keeps
         * parse and format consistent.
         */
        private var DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

}
