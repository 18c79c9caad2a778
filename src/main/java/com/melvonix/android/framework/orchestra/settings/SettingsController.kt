/*
 * Remote settings are kept in a process-wide in-memory list and persisted as a JSON array in
 * private shared preferences. A refresh first reloads the cached copy and then asks the REST
 * client for fresh settings. Only an error-free response replaces the list and rewrites the cache,
 * while the listener hears every outcome. The lookup methods read whatever list is current, so
 * before any refresh they return their defaults.
 */
package com.melvonix.android.framework.orchestra.settings

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.volley.JsonRequestError
import org.json.JSONArray

@Deprecated("Use HarbourSettingsController from com.melvonix.android.framework.harbour package instead.")
object SettingsController {

    /**
     * This list is shared by every caller and replaced wholesale on load or on a successful
     * refresh.
     */
    private var settings: ArrayList<Setting> = ArrayList()

    private fun cacheSettings(context: Context) {
        val cachedJsonArray = JSONArray()
        settings.forEach { cachedJsonArray.put(it.toJson()) }
        // The list is stored under the "settings" key, and apply() writes it asynchronously.
        context.getSharedPreferences("Orchestra.Settings", Context.MODE_PRIVATE)
            .edit().putString("settings", cachedJsonArray.toString()).apply()
    }

    private fun loadCachedSettings(context: Context) {
        context.getSharedPreferences("Orchestra.Settings", Context.MODE_PRIVATE)
            .also { sharedPreferences ->
                if (sharedPreferences.contains("settings")) {
                    // The list is cleared only when a cache entry exists, so with nothing saved
                    // the in-memory list is kept as it is.
                    settings.clear()
                    val cachedJsonArray = JSONArray(sharedPreferences.getString("settings", "[]"))
                    // For an empty array the range is 0..-1, so the loop does not run.
                    for (i in 0..(cachedJsonArray.length() - 1)) {
                        cachedJsonArray.optJSONObject(i).also { cachedJsonObject ->
                            val name = cachedJsonObject.optString("name")
                            val value = cachedJsonObject.optString("value")
                            if (name != null && value != null)
                                settings.add(Setting(name, value))
                        }
                    }
                }
            }
    }

    fun refreshSettings(context: Context, onRefreshSettingsListener: OnRefreshSettingsListener?) {
        loadCachedSettings(context)
        // The name stays null if the package lookup fails, and the refresh is still sent with that
        // null name.
        var packageName: String? = null
        try {
            packageName = context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.e(
                "orchestra.Installation",
                "NameNotFoundException while attempting to get PackageInfo for ${context.packageName}"
            )
        }
        OrchestraRestClient.shared(context).refreshSettings(
            context,
            packageName,
            object : OrchestraRestClient.ListRequestListener<Setting> {
                override fun onComplete(list: ArrayList<Setting>, error: JsonRequestError?) {
                    // On error the previous list and cache stay intact, but the listener still
                    // receives the returned list and the error.
                    if (error == null) {
                        settings.clear()
                        settings.addAll(list)
                        cacheSettings(context)
                    }
                    if (onRefreshSettingsListener != null)
                        onRefreshSettingsListener.onComplete(list, error)
                }
            })
    }

    fun getStringValueOrDefault(name: String, default: String?): String? {
        // Because of firstOrNull, the earliest entry wins when names are duplicated.
        val setting = settings.firstOrNull { it.name == name }
        return if (setting != null)
            setting.value
        else
            default
    }

    fun getIntValueOrDefault(name: String, default: Int?): Int? {
        val setting = settings.firstOrNull { it.name == name }
        return if (setting != null)
            // A value of "42" gives 42, while a non-numeric value such as "abc" falls back to the
            // default.
            setting.value.toIntOrNull() ?: default
        else
            default
    }

    interface OnRefreshSettingsListener {
        fun onComplete(
            settings: java.util.ArrayList<Setting>,
            exception: Exception?
        )
    }

}
