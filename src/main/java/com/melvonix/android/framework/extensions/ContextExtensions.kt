/*
 * Converts between density-independent pixels and physical pixels using the context's display
 * metrics, and creates timestamped image files in the app's external pictures directory. The
 * functions share no state and can be called in any order.
 */
package com.melvonix.android.framework.extensions

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.TypedValue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Converts the given dps to pixels
 */
@Suppress("unused")
fun Context.convertDpToPixels(dp: Int): Int {
    // applyDimension multiplies dp by the display density, so 10 dp at density 2.75 gives 27.5,
    // which rounds to 28.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).roundToInt()
}

/**
 * Converts the given pixels to dps
 */
@Suppress("unused")
fun Context.convertPixelsToDp(pixels: Int): Int {
    // Dividing and rounding does not exactly undo the dp conversion: 28 px at density 2.75 gives
    // 10.18, which rounds to 10.
    return (pixels / resources.displayMetrics.density).roundToInt()
}

@Suppress("unused")
fun Context.createCameraOutputFile(compressFormat: Bitmap.CompressFormat): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    // JPEG and PNG get their own extension, and every other format gets ".webp".
    val suffix = when (compressFormat) {
        Bitmap.CompressFormat.JPEG -> ".jpg"
        Bitmap.CompressFormat.PNG -> ".png"
        else -> ".webp"
    }

    // The prefix is the upper-cased format name plus the timestamp. createTempFile adds random
    // characters before the suffix, so two calls in the same second still get different files.
    return File.createTempFile("${compressFormat.name.toUpperCase()}_${timeStamp}_", suffix, getExternalFilesDir(Environment.DIRECTORY_PICTURES) )
}
