/*
 * Keeps a shared in-memory list of user profiles and answers lookups by UUID or by name substring
 * from it. The list is filled from server responses and from successful create or update calls.
 * Loading runs from loadUserProfiles through loadUserProfileData to VidiRestClient.loadResource.
 * Its callback parses the JSON array with processResponse, merges the parsed profiles into the
 * list, and passes them to the listener with paging numbers from the metadata. resetController
 * empties the list.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.UserProfile

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

object UserProfileDataController {

    /**
     * insert assigns a new list here, but resetController clears this object in place. A list
     * returned earlier by getUserProfiles without search text is this same object, so it is
     * emptied by a reset but not changed by later inserts.
     */
    private var userProfiles = ArrayList<UserProfile>()

    fun getUserProfileByUuid(uuid: UUID): UserProfile? {
        return userProfiles.find { it.uuid == uuid }
    }

    fun getUserProfiles(searchText: String? = null): List<UserProfile> {
        var filteredUserProfiles: List<UserProfile> = userProfiles
        // With null search text the stored list itself is returned. An empty string matches every
        // profile, since contains("") is true.
        searchText?.let { text ->
            filteredUserProfiles = userProfiles.filter { it.fullName.contains(text, ignoreCase = true) }
        }
        return filteredUserProfiles
    }

    // Replaces stored profiles that share a UUID with an incoming one; incoming profiles go last
    private fun insert(incomingItems: List<UserProfile>) {

        // The set removes duplicate UUIDs within the batch, and find then keeps the first incoming
        // item for each UUID. For example, incoming [A1, B, A2] adds A1 and B. The appended items
        // follow the set's iteration order, not the incoming order.
        val incomingUuid = HashSet(incomingItems.map { it.uuid })

        val filteredExisting = userProfiles.filter {
            !incomingUuid.contains(it.uuid)
        }

        val newList = incomingUuid.mapNotNull { uuid ->
            incomingItems.find { it.uuid == uuid }
        }

        userProfiles = ArrayList(filteredExisting + newList)
    }

    private fun process(jsonArray: JSONArray): List<UserProfile> {
        // An entry whose UserProfile construction throws is logged and skipped, so the result can
        // be shorter than the array.
        return (0 until jsonArray.length()).mapNotNull {
            try {
                UserProfile(jsonArray.optJSONObject(it))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Returns only this batch of parsed profiles, not the merged list.
     */
    fun processResponse(responseObject: JSONArray): List<UserProfile> {
        val items = process(responseObject)
        insert(items)
        return items
    }

    fun loadUserProfileData(context: Context, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, related: List<String> = ArrayList(), filters: List<String> = ArrayList(), order: List<String> = ArrayList(), offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<UserProfile>) {
        val relationships = ArrayList(related)
        // This relation is added to every load, whatever the caller passes.
        relationships.addAll(arrayListOf("bookings_by_user_profile_id"))
        val filters = filters + ArrayList<String>()
        val order = order + ArrayList<String>()
        VidiRestClient.shared(context).loadResource("users", cachePolicy, filters, relationships, order, offset, limit, object : VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                val items = resourceArray?.let { processResponse(it) } ?: ArrayList()
                // next is 0 when the metadata or its "next" key is missing. total falls back to
                // the parsed item count only when there is no metadata at all; metadata without
                // "count" gives 0.
                val next = metadata?.optInt("next", 0) ?: 0
                val total = metadata?.optInt("count", 0) ?: items.size
                listener.onComplete(items, next, total, error = error)
            }
        })
    }

    fun loadUserProfiles(context: Context, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, uuid: UUID? = null, searchText: String? = null, order: List<String> = ArrayList(), offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<UserProfile>) {
        val filters = ArrayList<String>()

        // With both a UUID and search text given, both filters are sent together.
        uuid?.let { filters.add("(uuid='${it}')") }

        // Single quotes are doubled so the search text cannot end the quoted literal
        searchText?.let { filters.add("(code like '%${it.replace("'", "''")}%')") }

        // The server-side search targets the code field, while local filtering in getUserProfiles
        // matches fullName.
        loadUserProfileData(context, cachePolicy, filters = filters, order = order, offset = offset, limit = limit, listener = listener)
    }

    fun createUserProfile(context: Context, userProfile: UserProfile, listener: VidiRestClient.SimpleRequestListener) {
        VidiRestClient.shared(context).createResource("data/user_profiles", userProfile.toJson(), object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                if (error == null) {
                    // The local list changes only on success, and the passed object is stored as
                    // it is.
                    insert(arrayListOf(userProfile))
                }
                listener.onComplete(error)
            }
        })
    }

    fun updateUserProfile(context: Context, userProfile: UserProfile, listener: VidiRestClient.SimpleRequestListener) {
        // Only these fields are sent, and the resource is addressed by touristlyId. On success the
        // whole local object replaces any stored profile with the same UUID.
        val resource = JSONObject()
            .put("first_name", userProfile.firstName)
            .put("last_name", userProfile.lastName)
            .put("email", userProfile.email)
            .put("bio", userProfile.bio)
            .put("homepage_url", userProfile.website)
            .put("country_code", userProfile.countryCode)
            .put("phone_number", userProfile.phoneNumber)
            .put("big_id", userProfile.bigId)
            .put("currency_code", userProfile.currencyCode)
        VidiRestClient.shared(context).updateResource("users/${userProfile.touristlyId}", resource, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                if (error == null) {
                    insert(arrayListOf(userProfile))
                }
                listener.onComplete(error)
            }
        })
    }

    fun updateUserProfilePicture(context: Context, userProfile: UserProfile, base64String: String, listener: VidiRestClient.SimpleRequestListener) {
        // The local list is left unchanged here, whatever the result.
        VidiRestClient.shared(context).updateProfilePicture("users/${userProfile.touristlyId}", base64String, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                listener.onComplete(error)
            }
        })
    }

    fun resetController() {
        userProfiles.clear()
    }

}
