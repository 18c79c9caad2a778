/*
 * Collects encoded parts in a byte stream under one random boundary. contentType must go with the
 * toByteArray output, since both use that boundary. toByteArray appends the closing delimiter
 * without changing the stored parts, so calling it again gives the same body.
 */
package com.melvonix.android.framework.volley

import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * A multipart/form-data body, built part by part and sent by RequestBuilder.
 */
class MultipartFormData {

    private val boundary = "Boundary-${UUID.randomUUID()}"
    private val parts = ByteArrayOutputStream()

    val contentType: String
        get() = "multipart/form-data; boundary=$boundary"

    fun appendPartWithData(data: ByteArray, name: String, fileName: String, mimeType: String) {
        parts.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\n" +
                "Content-Type: $mimeType\r\n\r\n").toByteArray())
        parts.write(data)
        parts.write("\r\n".toByteArray())
    }

    fun toByteArray(): ByteArray = parts.toByteArray() + "--$boundary--\r\n".toByteArray()
}
