package com.melvonix.android.framework.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Returns a new date with a time set
 */
@Suppress("unused")
fun Date.withTime(hour: Int, minute: Int, second: Int): Date {
    // Calendar uses the device's default time zone, so the date is moved to local time of day, not
    // UTC. Milliseconds are zeroed so equal days compare equal.
    return Calendar.getInstance().apply {
        time = this@withTime
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
        set(Calendar.MILLISECOND, 0)
    }.time
}

/**
 * Returns a date object for the beginning of the day
 */
@Suppress("unused")
fun Date.startOfDay(): Date {
    return this.withTime(0, 0, 0)
}

/**
 * Returns a boolean indicating (based on the local device's time) whether the date in question
 * is today
 */
@Suppress("unused")
fun Date.isToday(): Boolean {
    val currentStartOfDay = Date().startOfDay()
    val thisDateStartOfDay = this.startOfDay()
    // Both sides are cut to local midnight, so any two instants on the same local day match.
    return thisDateStartOfDay.time == currentStartOfDay.time
}

/**
 * Returns the number of days since the given date
 */
@Suppress("unused")
fun Date.daysSince(anotherDate: Date): Int {
    // Rounded to whole days, so starts 172,800,000 ms apart give 2, and so do starts an hour
    // shorter or longer across a daylight-saving change. The result is negative when anotherDate
    // is later.
    return ((this.startOfDay().time - anotherDate.startOfDay().time) / 1000 / 86400.0).roundToInt()
}
/**
 * Returns the string representation of our date following the
 *  specified format
 */
@Suppress("unused")
fun Date.stringWithFormat(format: String, locale: Locale = Locale.getDefault()) : String {
    // A fresh formatter per call means no SimpleDateFormat instance is shared between callers.
    val formatter = SimpleDateFormat(format, locale)
    return formatter.format(this)
}

/**
 * Returns the string representation of our date following the specified format
 * at UTC
 */
@Suppress("unused")
fun Date.UTCStringWithFormat(format: String, locale: Locale = Locale.getDefault()) : String {
    val formatter = SimpleDateFormat(format, locale)
    // Without this the formatter uses the device's default time zone.
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(this)
}
