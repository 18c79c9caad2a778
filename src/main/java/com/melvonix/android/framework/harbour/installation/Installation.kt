package com.melvonix.android.framework.harbour.installation

import android.content.Context
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The device installation record: a key/value store, the push subscriptions and the remote
 * notification device token, kept as one JSON object in SharedPreferences. Stored values come
 * back with their JSON types (Int, Boolean, String, JSONArray, JSONObject).
 */
class Installation internal constructor(private val context: Context) {

    companion object {
        private const val PREFERENCES = "Harbour.Installation"
        private const val KEY_INSTALLATION = "installation"

        private var instance: Installation? = null

        @JvmStatic
        fun current(context: Context): Installation {
            val applicationContext = context.applicationContext
            return instance?.takeIf { it.context == applicationContext }
                ?: Installation(applicationContext).also { instance = it }
        }
    }

    private val installation = JSONObject(preferences().getString(KEY_INSTALLATION, null) ?: "{}")

    private val data: JSONObject = installation.optJSONObject("data") ?: JSONObject().also { installation.put("data", it) }

    fun get(key: String): Any? = data.opt(key)

    /** A null value removes the key. */
    fun put(context: Context, key: String, value: Any?) {
        data.put(key, value)
        save()
    }

    fun subscribeTo(context: Context, subscription: Subscription) {
        val subscriptions = installation.optJSONArray("subscriptions") ?: JSONArray().also { installation.put("subscriptions", it) }
        val json = subscription.toJson().toString()
        if ((0 until subscriptions.length()).none { subscriptions.optJSONObject(it)?.toString() == json }) {
            subscriptions.put(JSONObject(json))
            save()
        }
    }

    /** Keeps the push token and sends it with this installation's uuid to the backend. */
    fun associateWithRemoteNotificationsDeviceToken(context: Context, token: String) {
        val uuid = installation.optString("uuid").ifEmpty { UUID.randomUUID().toString().also { installation.put("uuid", it) } }
        installation.put("device_token", token)
        save()
        OrchestraRestClient.shared(context).updateInstallation(context, JSONObject().put("uuid", uuid)
            .put("platform", "android").put("package_name", context.packageName).put("device_token", token))
    }

    private fun preferences() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun save() {
        preferences().edit().putString(KEY_INSTALLATION, installation.toString()).apply()
    }
}
