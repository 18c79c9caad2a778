/*
 * Loads, reshapes and writes image bitmaps. One routine decodes a file, turns it upright by its
 * EXIF orientation tag, shrinks it, and can write the result back over the source. Another streams
 * a URL into a file on a new thread and reports the outcome through a listener. A third grabs a
 * frame from a video, and a fourth compresses a bitmap into a fresh temp file in the app's
 * external cache. The routines share no state beyond the log tag, so they can be called in any
 * order.
 */
package com.melvonix.android.framework.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.HashMap

object BitmapUtils {
    private var TAG = BitmapUtils::class.java.simpleName

    /**
     * Callbacks for saveBitmapFileFromUrl, invoked on the download thread rather than the caller's
     * thread, so a listener must hand results to other threads itself.
     */
    interface OnCompletedListener {
        fun onCompleted(file: File)
        fun onError(e: IOException)
    }

    /*====================*
     | Optimize Bitmap
     *====================*/
    @Throws(IOException::class)
    fun optimizedFromFile(bitmapFile: File, maxImageDimension: Int, shouldFixRotation: Boolean, overwriteFile: Boolean,
                          compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): Bitmap? {
        val exif: ExifInterface
        // Stays 0 when rotation fixing is off or the tag is anything but one of the three pure
        // rotations, including flipped, transposed or missing tags.
        var rotateDegree = 0

        // An IOException from ExifInterface reading the file escapes to the caller; only
        // OutOfMemoryError is turned into null below.
        try {
            if (shouldFixRotation) {
                exif = ExifInterface(bitmapFile.absolutePath)
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        rotateDegree = 90
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        rotateDegree = 180
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        rotateDegree = 270
                    }
                }
            }

            // A missing, corrupt or undecodable file gives no bitmap.
            var bitmap = BitmapFactory.decodeFile(bitmapFile.absolutePath) ?: return null
            val matrix = Matrix()
            // With a uniform scale added later by postScale, the order of rotation and scaling
            // does not change the final size.
            matrix.preRotate(rotateDegree.toFloat())
            // Resizing keys off the shorter side: a 4000x3000 image with maxImageDimension 1080
            // has min 3000 > 1080, so it is scaled, and the longer side may stay above the limit.
            val shouldResize = Math.min(bitmap.width, bitmap.height) > maxImageDimension

            if (!shouldResize && rotateDegree == 0) {
                Log.d(TAG, "Bitmap looks good, no rotation or resizing necessary")
            } else {
                if (shouldResize) {
                    // Brings the shorter side to exactly maxImageDimension: 1080 / 3000 = 0.36,
                    // turning 4000x3000 into 1440x1080 before any rotation.
                    val scaleFactor = (1.0 * maxImageDimension / Math.min(bitmap.width, bitmap.height)).toFloat()
                    matrix.postScale(scaleFactor, scaleFactor)
                }

                // Builds a new filtered bitmap with the matrix applied; a 90 or 270 degree turn
                // swaps width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }

            // The source file is replaced by the already rotated and scaled pixels in the chosen
            // format and quality.
            if (overwriteFile) {
                val outstr = FileOutputStream(bitmapFile)
                bitmap.compress(compressFormat, quality, outstr)
                outstr.close()
            }

            return bitmap
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "OutOfMemoryError caught while attempting to optimize bitmap from file")
            return null
        }
    }

    /**
     * Returns as soon as the thread starts. The file is opened only after the URL stream opens,
     * and use closes both streams before either listener method runs.
     */
    @Throws(IOException::class)
    fun saveBitmapFileFromUrl(url: String, file: File, listener: OnCompletedListener?) {
        // Downloads on a background thread and reports the result to the listener
        val thread = Thread(Runnable {
            try {
                URL(url).openStream().use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                listener?.onCompleted(file)
            } catch (e: IOException) {
                listener?.onError(e)
            }
        })
        thread.start()
    }

    /**
     * Any failure in setting the source or reading the frame is rethrown as a plain Throwable
     * whose message appends the cause's message with no separator. The finally block releases the
     * retriever on both the success and failure paths.
     */
    @Throws(Throwable::class)
    fun retrieveBitmapFromVideo(videoPath: String): Bitmap? {
        var mediaRetriever: MediaMetadataRetriever? = null

        try {
            mediaRetriever = MediaMetadataRetriever()
            // On API 14 and later the overload taking a header map is used, and an empty map adds
            // no headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaRetriever.setDataSource(videoPath, HashMap())
            else
                mediaRetriever.setDataSource(videoPath)

            return mediaRetriever.frameAtTime
        } catch (e: Exception) {
            e.printStackTrace()
            throw Throwable("Exception in retrieveBitmapFromVideo(String videoPath)" + e.message)
        } finally {
            if (mediaRetriever != null) {
                mediaRetriever.release()
            }
        }
    }

    /**
     * Writes the compressed bitmap to a new temp file and returns it. The default quality is 90,
     * and PNG ignores the quality setting.
     */
    @Throws(Throwable::class)
    fun getFileFromBitmap(context: Context, bitmap: Bitmap, uuidString: String,
                          compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 90): File? {
        val filteredUUIDString = uuidString.replace("-", "").toLowerCase()
        // %1s sets only a minimum width of one, so the prefix passes through unchanged.
        // createTempFile rejects a prefix shorter than three characters with
        // IllegalArgumentException.
        val prefix: String = String.format("%1s", filteredUUIDString)

        // Every other format is a WEBP one (WEBP, WEBP_LOSSY, WEBP_LOSSLESS).
        val suffix: String = when(compressFormat) {
            Bitmap.CompressFormat.JPEG -> ".jpg"
            Bitmap.CompressFormat.PNG -> ".png"
            else -> ".webp"
        }

        // createTempFile adds random characters between prefix and suffix, so names stay unique
        // for repeated ids. A null externalCacheDir makes it fall back to the system temp
        // directory.
        val tempFile = File.createTempFile(prefix, suffix, context.externalCacheDir)
        val outputStream = FileOutputStream(tempFile)

        // A false return from compress is raised as a plain Exception, covered by the Throwable
        // declaration.
        if (!bitmap.compress(compressFormat, quality, outputStream)) {
            throw Exception("Unable to compress image to " + compressFormat.name)
        }

        outputStream.close()

        return tempFile
    }
}
