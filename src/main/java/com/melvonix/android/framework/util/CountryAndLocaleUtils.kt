/*
 * Reads a bundled JSON array of countries and offers lookups on it, plus the device's country and
 * language codes. Every lookup calls getCountries, which re-reads and re-parses the raw resource
 * each time, so nothing is cached and the calls can come in any order.
 */
package com.melvonix.android.framework.util

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.melvonix.android.framework.R
import com.melvonix.android.framework.model.Country

import java.io.IOException
import java.io.InputStream
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CountryAndLocaleUtils {

    fun getCountries(context: Context): List<Country> {
        val list = ArrayList<Country>()
        val inputStream : InputStream = context.resources.openRawResource(R.raw.countries)

        try {
            // available() is taken as the whole size of the raw resource, which is read in one
            // call and decoded as UTF-8.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            val json = String(buffer)
            val jsonArray = JSONArray(json)
            val countries = ArrayList<Country>()

            for(index in 0..(jsonArray.length() - 1)) {
                // Each array element must be a JSONObject; any other element makes the cast throw
                // ClassCastException, which is not caught here.
                countries.add(Country(jsonArray.opt(index) as JSONObject))
            }

            for(country in countries) {
                // Countries whose calling code is the literal text "[]" are dropped.
                if(country.callingCode != "[]") {
                    list.add(country)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A read or parse failure returns an empty list, because list is filled only after the
        // whole array has parsed.
        return list
    }

    fun getCountryByPhoneCode(context: Context, phoneCode: String) : Country? {
        val countries = getCountries(context)
        // Removes every '+', so "+1" and "1" both match, and the first country with exactly that
        // code string wins.
        val callingCode = if (phoneCode.contains("+")) phoneCode.replace("\\+".toRegex(), "") else phoneCode
        return countries.firstOrNull {!TextUtils.isEmpty(it.callingCode) && it.callingCode == callingCode}
    }

    fun getCountriesByName(context: Context, nameQuery: String) : List<Country>{
        val list = ArrayList<Country>()
        val countries = getCountries(context)

        for(country  in countries) {
            // Case-insensitive substring match, so "ger" finds "Germany" and "Algeria"; countries
            // without a name are skipped.
            if(!TextUtils.isEmpty(country.name) && country.name!!.toLowerCase().contains(nameQuery.toLowerCase()))
                list.add(country)
        }

        return list
    }

    /**
     * Returns a lowercase ISO code from the network or SIM when available.
     */
    fun retrieveCountryInfoFromUserPhone(context: Context): String {
        val manager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // An empty network ISO falls back to the SIM value, then to the locale's two-letter
        // country code.
        return (manager?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: manager?.simCountryIso)?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
    }

    fun retrieveLanguageInfoFromUserPhone(): String {
        // Language code in upper case, for example "EN".
        return Locale.getDefault().language.toUpperCase()
    }
}
