/*
 * A singleton REST client, one per application context, that reads remote settings into Setting
 * lists and pushes installation records, both with the IGNORE_CACHE policy. Callers take the
 * instance from shared(). updateInstallation sets no response listener. refreshSettings passes its
 * parsed list to a ListRequestListener on success, or an empty list with a JsonRequestError on
 * failure.
 */
package com.melvonix.android.framework.orchestra

import android.content.Context
import com.melvonix.android.framework.orchestra.settings.Setting
import com.melvonix.android.framework.volley.JsonRequestError
import com.melvonix.android.framework.volley.JsonRestClient
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.framework.volley.RequestError
import org.json.JSONObject

/**
 * Client of the Orchestra backend, which serves an app's remote settings:
 * GET {baseUrl}/apps/{packageName}/settings -> {"settings":[{"name":"…","value":"…"}]}, and keeps the device's
 * installation: PUT {baseUrl}/installations/{uuid} {"installation":{…}}.
 */
class OrchestraRestClient private constructor(context: Context) : JsonRestClient(context) {

    /**
     * Gets the parsed list with a null error on success, or an empty list together with the error
     * on failure.
     */
    interface ListRequestListener<T> {
        fun onComplete(list: ArrayList<T>, error: JsonRequestError?)
    }

    companion object {
        /** Where the settings backend answers. */
        var baseUrl = "https://settings.backend.example/api/v1"

        private var instance: OrchestraRestClient? = null

        /**
         * Reuses the stored instance only while it was built for the same application context;
         * otherwise a new client is built and replaces it.
         */
        fun shared(context: Context): OrchestraRestClient {
            return instance?.takeIf { it.context == context.applicationContext }
                ?: OrchestraRestClient(context).also { instance = it }
        }
    }

    /**
     * Read again for every new request builder, so changing baseUrl also redirects later requests
     * of an existing instance.
     */
    override fun getBaseUrl(): String = baseUrl

    /** Sends the installation (uuid, platform, package_name, device_token); the answer is not needed. */
    fun updateInstallation(context: Context, installation: JSONObject) {
        // getString throws JSONException when the installation has no "uuid" key; the uuid also
        // forms the last path segment.
        PUT(context, "installations/${installation.getString("uuid")}")
            .setBody(JSONObject().put("installation", installation))
            .setCachePolicy(RequestBuilder.CachePolicy.IGNORE_CACHE)
            .dispatchIn(requestQueue)
    }

    fun refreshSettings(context: Context, packageName: String?, listener: ListRequestListener<Setting>) {
        // A null packageName falls back to this app's own package name.
        GET(context, "apps/${packageName ?: context.packageName}/settings")
            .setCachePolicy(RequestBuilder.CachePolicy.IGNORE_CACHE)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    val settings = ArrayList<Setting>()
                    // A missing "settings" array yields an empty list, not an error. Entries that
                    // are not objects, or that have no non-empty name, are skipped, and a missing
                    // value becomes an empty string.
                    val array = result.optJSONArray("settings")
                    for (i in 0 until (array?.length() ?: 0)) {
                        val json = array!!.optJSONObject(i) ?: continue
                        val name = json.optString("name").takeIf { it.isNotEmpty() } ?: continue
                        settings.add(Setting(name, json.optString("value")))
                    }
                    listener.onComplete(settings, null)
                }

                override fun onError(error: RequestError) {
                    // The wrapper takes its message from the server's JSON error body when it has
                    // one.
                    listener.onComplete(ArrayList(), JsonRequestError(error))
                }
            })
            .dispatchIn(requestQueue)
    }
}
