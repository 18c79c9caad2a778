/*
 * Holds one push notification's title, body, receipt time, read time and any extra JSON objects
 * from its data. It is built either from a Firebase RemoteMessage on arrival or from the JSON that
 * toJson wrote earlier, so both sides must agree on keys and the date format.
 */
package com.melvonix.android.framework.firebase

import com.melvonix.android.framework.extensions.UTCStringWithFormat
import com.melvonix.android.framework.extensions.toUTCDate
import com.google.firebase.messaging.RemoteMessage
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class GcmRemoteMessage(var title: String? = null, var body: String? = null) {
    private companion object {
        const val DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

        val RESERVED_KEYS = arrayListOf("title", "body", "message")
    }

    constructor(remoteMessage: RemoteMessage) : this() {
        // Notification fields win over data entries, and the body falls back from the data "body"
        // entry to "message".
        this.title = remoteMessage.notification?.title ?: remoteMessage.data?.get("title")
        this.body = remoteMessage.notification?.body ?: remoteMessage.data?.get("body") ?: remoteMessage.data?.get("message")

        // Only data values that parse as JSON objects are kept; reserved keys and plain or empty
        // strings are dropped silently.
        remoteMessage.data?.keys?.forEach { key ->
            if (RESERVED_KEYS.contains(key)) return@forEach

            try {
                this.additionalPayload[key] = JSONObject(remoteMessage.data?.get(key) ?: "")
            } catch (e: JSONException) { }
        }
    }

    constructor(jsonObject: JSONObject) : this(jsonObject.optString("title"), jsonObject.optString("body")) {
        // optString returns an empty string for a missing key, so the fallback to the current time
        // applies only when toUTCDate returns null for such text.
        this.timestamp = jsonObject.optString("timestamp")?.toUTCDate(DATETIME_FORMAT) ?: Date()
        this.readAt = jsonObject.optString("read_at")?.toUTCDate(DATETIME_FORMAT)

        jsonObject.optJSONObject("data")?.let { payload ->
            payload.keys().forEach { key ->
                try {
                    // Entries that are not JSON objects are skipped.
                    this.additionalPayload[key] = payload.getJSONObject(key)
                } catch (e: JSONException) { }
            }
        }
    }

    /**
     * Not read back from JSON, so a message reloaded from storage gets a new random UUID on every
     * load.
     */
    val uuid: UUID = UUID.randomUUID()
    var timestamp: Date = Date()
    private val additionalPayload: HashMap<String, JSONObject> = hashMapOf()
    var readAt: Date? = null

    fun getPayload(key: String): JSONObject? = additionalPayload[key]

    val hasRead: Boolean
        get() {
            return readAt != null
        }

    /**
     * read_at is put as null when unread, and JSONObject.put removes a key given null, so stored
     * unread messages simply lack it. "data" is always written, even when empty.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
                .put("uuid", uuid.toString().toLowerCase())
                .put("title", title)
                .put("body", body)
                .put("timestamp", timestamp.UTCStringWithFormat(DATETIME_FORMAT))
                .put("read_at", readAt?.UTCStringWithFormat(DATETIME_FORMAT))

        val payload = JSONObject()
        if (additionalPayload.isNotEmpty())
            for (key in additionalPayload.keys)
                payload.put(key, additionalPayload[key])

        json.put("data", payload)

        return json
    }
}
