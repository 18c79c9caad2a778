package com.melvonix.android.vidi.data.api

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.melvonix.android.framework.volley.RequestError
import com.melvonix.android.vidi.data.model.RemoteFile
import java.io.IOException

/**
 * Puts recorded videos into the upload storage. The object is keyed by the file's name, which is
 * how the server finds it when the video record is created with that "file_name".
 */
object VidiRestClientS3 {
    private const val STORAGE_URL = "https://storage.backend.example"
    private const val BUCKET = "vidi-uploads"
    private const val UPLOAD_TIMEOUT_MS = 120_000

    /**
     * One PUT of the file's bytes; the listener gets the object's URL, or the error.
     */
    fun uploadToS3(context: Context, file: RemoteFile, listener: VidiRestClient.UploadListener) {
        val localFile = file.file
        val bytes = try {
            localFile?.readBytes()
        } catch (e: IOException) {
            null
        }
        if (localFile == null || bytes == null) {
            listener.onComplete(null, VidiError(context, RequestError("File failed to upload")))
            return
        }

        val urlString = "$STORAGE_URL/$BUCKET/uploads/${localFile.name}"
        val request = object : Request<String>(Method.PUT, urlString, Response.ErrorListener {
            listener.onComplete(null, VidiError(context, RequestError(it)))
        }) {
            override fun getBody(): ByteArray = bytes

            override fun getBodyContentType(): String = file.mimeType

            override fun parseNetworkResponse(response: NetworkResponse): Response<String> = Response.success(urlString, null)

            override fun deliverResponse(response: String) {
                listener.onComplete(response, null)
            }
        }
        request.setShouldCache(false)
        // A video takes longer than Volley's default timeout; a retry would send it all again.
        request.retryPolicy = DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, 1f)
        VidiRestClient.shared(context).requestQueue.add(request)
    }
}
