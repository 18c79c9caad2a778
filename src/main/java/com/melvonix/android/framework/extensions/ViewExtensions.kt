/*
 * Captures a view's drawn content as a bitmap and can write it to a fixed file in the app cache,
 * returning a FileProvider content URI for sharing. The URI path draws the bitmap with
 * getFullScreenshotBitmap, then compresses it into the cache file.
 */
package com.melvonix.android.framework.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.FileProvider
import android.view.View
import java.io.File
import java.io.FileOutputStream

@Deprecated("Deprecated since it does not give the most optimum result", ReplaceWith("getFullScreenshotBitmap"))
fun View.getScreenshotBitmap(): Bitmap? {
    isDrawingCacheEnabled = true
    drawingCacheQuality = View.DRAWING_CACHE_QUALITY_AUTO
    buildDrawingCache(true)
    // Returns null when no cache bitmap could be built.
    if (getDrawingCache(true) == null) return null
    val bmp = Bitmap.createBitmap(getDrawingCache(true))
    isDrawingCacheEnabled = false
    destroyDrawingCache()
    return bmp
}

/**
 * The bitmap comes from the view parameter, while the cache directory and the FileProvider context
 * come from the receiver; height and width are never read. Each call overwrites the same
 * screenshot.png or screenshot.jpg.
 */
fun View.getScreenshotUri(view: View, height: Int, width: Int, manifestProviderAuthorities: String, compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, quality: Int = 100): Uri? {
    // Any format other than PNG gets the jpg extension, WEBP included.
    val extension = if (compressFormat == Bitmap.CompressFormat.PNG) "png" else "jpg"

    context.cacheDir.let { cachePath ->
        File(cachePath, "images").mkdirs()

        FileOutputStream(cachePath.toString() + "/images/screenshot.$extension").apply {
            getFullScreenshotBitmap(view).compress(compressFormat, quality, this)
            close()
        }
    }

    val imagePath = File(context.cacheDir, "images")
    val newFile = File(imagePath, "screenshot.$extension")

    // The authority must match a FileProvider declared in the manifest whose paths cover
    // cache/images.
    return FileProvider.getUriForFile(context, manifestProviderAuthorities, newFile)
}

fun View.getFullScreenshotBitmap(view: View): Bitmap {
    // The bitmap is sized to the view's current width and height, and createBitmap throws if
    // either is zero, so the view must already be laid out.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bgDrawable = view.background
    // A view without a background is drawn over white, so areas it leaves empty are not
    // transparent in the new ARGB bitmap.
    if (bgDrawable != null) bgDrawable.draw(canvas)
    else canvas.drawColor(Color.WHITE)
    view.draw(canvas)
    return bitmap
}
