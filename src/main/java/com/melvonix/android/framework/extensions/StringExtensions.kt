package com.melvonix.android.framework.extensions

import android.util.Patterns
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * True for a syntactically valid e-mail address; false for an empty string.
 */
fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Parses the string in the device's time zone (the inverse of Date.stringWithFormat); null when it
 * does not parse.
 */
fun String.toDate(format: String, locale: Locale = Locale.getDefault()): Date? =
    parseDate(SimpleDateFormat(format, locale))

/**
 * Parses the string as UTC (the inverse of Date.UTCStringWithFormat); null when it does not parse.
 */
fun String.toUTCDate(format: String, locale: Locale = Locale.getDefault()): Date? =
    parseDate(SimpleDateFormat(format, locale).apply { timeZone = TimeZone.getTimeZone("UTC") })

private fun String.parseDate(formatter: SimpleDateFormat): Date? = try {
    formatter.parse(this)
} catch (ex: ParseException) {
    null
}
