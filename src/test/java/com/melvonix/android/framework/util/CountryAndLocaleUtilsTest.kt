/*
 * Exercises CountryAndLocaleUtils against the application context. It covers lookup by part of a
 * name regardless of case and lookup by calling code with or without a plus. It also covers the
 * order of sources used to guess the phone's country, and leaving out countries that have no
 * calling code.
 */
package com.melvonix.android.framework.util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryAndLocaleUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun findsCountriesByNameIgnoringCase() {
        // A lower-case fragment of the name matches exactly one country, and the result carries
        // its calling code without a plus.
        val found = CountryAndLocaleUtils.getCountriesByName(context, "malay")
        assertEquals(listOf("MY"), found.map { it.isoCode })
        assertEquals("60", found[0].callingCode)
    }

    @Test
    fun findsCountryByCallingCodeWithOrWithoutPlus() {
        assertEquals("Malaysia", CountryAndLocaleUtils.getCountryByPhoneCode(context, "+60")?.name)
        assertEquals("JP", CountryAndLocaleUtils.getCountryByPhoneCode(context, "81")?.isoCode)
        // A code no country uses gives null.
        assertNull(CountryAndLocaleUtils.getCountryByPhoneCode(context, "+999"))
    }

    @Test
    fun countryOfThePhoneFallsBackToSimThenLocale() {
        val telephony = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // With the network country empty, the SIM country is returned in the case it was given,
        // here lower case. When the SIM country is empty too, the default locale's country is
        // used, which comes back upper case.
        telephony.setNetworkCountryIso("")
        telephony.setSimCountryIso("my")
        assertEquals("my", CountryAndLocaleUtils.retrieveCountryInfoFromUserPhone(context))
        telephony.setSimCountryIso("")
        // Locale.setDefault changes the JVM-wide default; only this fallback step reads it.
        Locale.setDefault(Locale("ms", "MY"))
        assertEquals("MY", CountryAndLocaleUtils.retrieveCountryInfoFromUserPhone(context))
    }

    @Test
    fun leavesOutCountriesWithoutCallingCode() {
        val countries = CountryAndLocaleUtils.getCountries(context)
        // More than 240 countries remain after filtering, yet a territory with no calling code is
        // not found by name.
        assertTrue(countries.size > 240)
        assertTrue(CountryAndLocaleUtils.getCountriesByName(context, "Bouvet").isEmpty())
    }
}
