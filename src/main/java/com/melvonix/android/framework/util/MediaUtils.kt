package com.melvonix.android.framework.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

/**
 * Reads the picture a camera or gallery activity returned, for the request codes below.
 */
object MediaUtils {
    const val REQUEST_CAMERA_CAPTURE = 1
    const val REQUEST_GALLERY_PICK = 2

    class MediaException : Exception()

    /**
     * The camera result is the thumbnail in the "data" extra; the gallery result is decoded from
     * the picked uri. Any other request code, or no picture, throws MediaException.
     */
    @Throws(MediaException::class)
    fun getBitmapFromIntent(context: Context, requestCode: Int, data: Intent?): Bitmap {
        val bitmap = when (requestCode) {
            REQUEST_CAMERA_CAPTURE -> data?.extras?.get("data") as? Bitmap
            REQUEST_GALLERY_PICK -> data?.data?.let { uri ->
                try {
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                }
            }
            else -> null
        }
        return bitmap ?: throw MediaException()
    }
}
