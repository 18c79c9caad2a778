package com.melvonix.android.framework.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountryAndLocaleUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun findsCountriesByNameIgnoringCase() {
        val found = CountryAndLocaleUtils.getCountriesByName(context, "malay")
        assertEquals(listOf("MY"), found.map { it.isoCode })
        assertEquals("60", found[0].callingCode)
    }

    @Test
    fun findsCountryByCallingCodeWithOrWithoutPlus() {
        assertEquals("Malaysia", CountryAndLocaleUtils.getCountryByPhoneCode(context, "+60")?.name)
        assertEquals("JP", CountryAndLocaleUtils.getCountryByPhoneCode(context, "81")?.isoCode)
        assertNull(CountryAndLocaleUtils.getCountryByPhoneCode(context, "+999"))
    }

    @Test
    fun leavesOutCountriesWithoutCallingCode() {
        val countries = CountryAndLocaleUtils.getCountries(context)
        assertTrue(countries.size > 240)
        assertTrue(CountryAndLocaleUtils.getCountriesByName(context, "Bouvet").isEmpty())
    }
}
