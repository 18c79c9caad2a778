/*
 * Keeps the signed-in profile as one JSON string in private SharedPreferences. shared must be
 * called first, because it sets the lateinit preferences that every other member reads.
 * getCachedProfile returns null when nothing is stored or no UUID is read, onUpdateProfile
 * overwrites the entry, and clearProfile removes it.
 */
package com.melvonix.android.framework.harbour.identity

import android.content.Context
import android.content.SharedPreferences
import com.melvonix.android.framework.authenticate.Person
import com.melvonix.android.framework.authenticate.ProfileProvider
import com.melvonix.android.framework.extensions.optNullableUUID
import org.json.JSONObject

/**
 * ProfileProvider that keeps the profile's JSON in SharedPreferences and gives it back as a
 * HarbourProfile.
 */
object HarbourIdentitiesController : ProfileProvider {

    private const val PREFERENCES = "Harbour.Identities"
    private const val KEY_PROFILE = "profile"

    private lateinit var preferences: SharedPreferences

    fun shared(context: Context): HarbourIdentitiesController {
        preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return this
    }

    override fun getCachedProfile(): Person? {
        // A stored string that is not valid JSON makes the JSONObject constructor throw.
        val json = JSONObject(preferences.getString(KEY_PROFILE, null) ?: return null)
        val uuid = json.optNullableUUID() ?: return null
        return HarbourProfile(uuid).apply { updateWithJson(json) }
    }

    override fun onUpdateProfile(updateProfile: Person) {
        // apply writes to disk asynchronously.
        preferences.edit().putString(KEY_PROFILE, updateProfile.toJson().toString()).apply()
    }

    override fun clearProfile() {
        preferences.edit().remove(KEY_PROFILE).apply()
    }
}
