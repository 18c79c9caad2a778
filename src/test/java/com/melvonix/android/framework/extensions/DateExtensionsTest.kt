/*
 * Checks that daysSince counts calendar days, not 24-hour spans, across daylight-saving changes.
 */
package com.melvonix.android.framework.extensions

import java.util.GregorianCalendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class DateExtensionsTest {

    @Test
    fun countsWholeDaysAcrossDaylightSavingChanges() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        // Months are zero-based, so 9 is October. From the 26th at 20:00 to the 28th at 08:00 is
        // only 37 hours, yet 2 days are expected.
        try {
            // Clocks go forward on 31 March 2024 and back on 27 October 2024.
            assertEquals(2, GregorianCalendar(2024, 3, 1, 12, 0).time.daysSince(GregorianCalendar(2024, 2, 30, 9, 0).time))
            assertEquals(-2, GregorianCalendar(2024, 2, 30, 9, 0).time.daysSince(GregorianCalendar(2024, 3, 1, 12, 0).time))
            assertEquals(2, GregorianCalendar(2024, 9, 28, 8, 0).time.daysSince(GregorianCalendar(2024, 9, 26, 20, 0).time))
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }
}
