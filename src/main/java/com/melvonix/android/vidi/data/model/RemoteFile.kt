/*
 * Points to a file by UUID and URL, together with its MIME type. It can be built from server JSON,
 * from a bare UUID string that is turned into an API files URL, or from a local File. mimeType
 * stays "image/jpg" unless the JSON type or the file extension gives another value.
 */
package com.melvonix.android.vidi.data.model

import android.webkit.MimeTypeMap
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.extensions.optNullableUUID
import com.melvonix.android.vidi.data.api.VidiRestClient
import org.json.JSONObject
import java.io.File
import java.util.UUID

class RemoteFile(val uuid: UUID) {
    /**
     * A JSON object without a usable uuid gets a fresh random one. A missing "url" makes getString
     * throw.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.optNullableUUID("uuid") ?: UUID.randomUUID()) {
        this.url = jsonObject.getString("url")
        jsonObject.optNullableString("type")?.let { this.mimeType = it }
    }

    constructor(uuidString: String) : this(UUID.fromString(uuidString)) {
        this.url = "%s/files/%s".format(VidiRestClient.BASE_URL, uuidString)
    }

    constructor(file: File) : this(UUID.randomUUID()) {
        this.url = file.toURI().toURL().toString()
        this.file = file
        // The extension is lower-cased before lookup; an unknown extension keeps the default type.
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase())?.let { this.mimeType = it }
    }

    /**
     * Each secondary constructor sets this. An instance made through the primary constructor alone
     * throws on read until url is assigned.
     */
    lateinit var url: String

    var file: File? = null

    var mimeType: String = "image/jpg"
}
