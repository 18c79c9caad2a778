package com.melvonix.android.framework.model

import android.os.Parcel
import android.os.Parcelable

import com.melvonix.android.framework.extensions.optNullableString

import org.json.JSONObject

/**
 * A country from res/raw/countries.json: name, ISO 3166-1 alpha-2 code and calling code without
 * the "+". A country with no calling code holds an empty JSON array there, read as "[]".
 */
class Country : Parcelable {
    val name: String?
    val isoCode: String?
    val callingCode: String?

    constructor(json: JSONObject) {
        name = json.optNullableString("name")
        isoCode = json.optNullableString("code")
        callingCode = json.optNullableString("callingCode")
    }

    private constructor(parcel: Parcel) {
        name = parcel.readString()
        isoCode = parcel.readString()
        callingCode = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(isoCode)
        parcel.writeString(callingCode)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Country> {
            override fun createFromParcel(parcel: Parcel) = Country(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Country>(size)
        }
    }
}
