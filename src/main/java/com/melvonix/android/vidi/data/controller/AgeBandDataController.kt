/*
 * Keeps an in-memory list of age bands that is filled from the "data/age_bands" REST resource and
 * then queried locally. Loading builds filter strings and always asks for the related variant
 * rows. It passes the returned JSON array to processResponse, which first sends any embedded
 * variant objects to VariantDataController, then parses the age bands and merges them into the
 * list before the listener receives them. Local lookups read that same shared list, so they only
 * see bands that an earlier response delivered.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.data.model.Variant

import org.json.JSONArray
import org.json.JSONObject

object AgeBandDataController {
    /**
     * insert assigns a new list here, while resetController clears the current one in place.
     */
    private var ageBands = ArrayList<AgeBand>()

    // Accessor methods
    fun getAgeBandById(id: Int): AgeBand? {
        return ageBands.firstOrNull {
            it.id == id
        }
    }

    /**
     * Each non-null argument narrows the result in turn, so the filters combine with AND. With all
     * arguments null, the cached list itself is returned rather than a copy. The text match
     * ignores case and runs on the string form of name.
     */
    fun getAgeBands(groupId: Int? = null, variant: Variant? = null, searchText: String? = null): List<AgeBand> {
        var filteredList: List<AgeBand> = ageBands

        if (groupId != null) {
            filteredList = filteredList.filter {
                it.groupId == groupId
            }
        }

        if (variant != null) {
            filteredList = filteredList.filter {
                it.variantId == variant.id
            }
        }

        if (searchText != null) {
            filteredList = filteredList.filter {
                it.name.toString().contains(searchText, true)
            }
        }

        return filteredList
    }

    // Process methods
    private fun insert(incomingItems: List<AgeBand>) {
        // Cached bands whose id is absent from the batch are kept; a band with an incoming id is
        // replaced. For example, cached ids {1,2} and incoming {2,3} give old 1 followed by
        // incoming 2 and 3. If an id repeats in the batch, find keeps its first occurrence.
        val incomingIds = incomingItems.mapTo(HashSet()) { it.id }

        val notUpdatedOldItems = ageBands.filter {
            !incomingIds.contains(it.id)
        }

        val newItems = incomingIds.mapNotNull { incomingId ->
            incomingItems.find { it.id == incomingId }
        }

        ageBands = ArrayList(notUpdatedOldItems + newItems)
    }

    private fun process(jsonArray: JSONArray): List<AgeBand> {
        val items = arrayListOf<AgeBand>()
        val jsonObjects = (0 until jsonArray.length()).map {
            jsonArray.optJSONObject(it)
        }
        for (jsonObject in jsonObjects) {
            // A row that fails to construct is logged and skipped, so one bad row does not lose
            // the rest of the batch.
            val item: AgeBand? = try {
                AgeBand(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (item != null) {
                items.add(item)
            }
        }
        return items
    }

    fun processResponse(responseObject: JSONArray): List<AgeBand> {
        // Process variants in variants_by_variant_id if any
        val variantResponseArray = JSONArray()
        for (i in 0 until responseObject.length()) {
            val jsonObject = responseObject.optJSONObject(i)
            if (jsonObject != null) {
                val variantJsonObject = jsonObject.optJSONObject("variants_by_variant_id")
                if (variantJsonObject != null) {
                    variantResponseArray.put(variantJsonObject)
                }
            }
        }
        // Variants are cached before any age band is parsed or inserted.
        if (variantResponseArray.length() > 0) {
            VariantDataController.processResponse(variantResponseArray)
        }

        val items = process(responseObject)

        insert(items)

        return items
    }

    // Server load methods
    private fun loadAgeBandData(context: Context, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, related: List<String> = ArrayList(), filters: List<String> = ArrayList(), order: List<String> = ArrayList(), offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<AgeBand>) {
        val tmpRelated = ArrayList<String>(related)
        // This always adds the relation that processResponse looks for.
        tmpRelated.addAll(arrayListOf("variants_by_variant_id"))

        val tmpFilters: List<String> = filters + ArrayList()
        val tmpOrder: List<String> = order + ArrayList()
        VidiRestClient.shared(context).loadResource("data/age_bands", cachePolicy, tmpFilters, tmpRelated, tmpOrder, offset, limit, object: VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                val items = if (resourceArray != null) {
                    processResponse(resourceArray)
                } else {
                    arrayListOf()
                }

                // Without metadata, next is 0 and count falls back to the number of parsed items.
                // The error is forwarded even when items are empty.
                val next = metadata?.optInt("next", 0) ?: 0
                val count = metadata?.optInt("count", 0) ?: items.size

                listener.onComplete(items, next, count, error = error)
            }
        })
    }

    fun loadAgeBands(context: Context, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, id: Int? = null, variant: Variant? = null, searchText: String? = null, order: List<String> = ArrayList(), offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<AgeBand>) {
        val filters = ArrayList<String>()

        if (id != null) {
            filters.add("(id='${id}')")
        }

        if (variant != null) {
            filters.add("(variant_id='${variant.id}')")
        }

        if (searchText != null) {
            // The server-side search matches code, while the local getAgeBands search matches
            // name.
            filters.add("(code like '%${escapeFilterValue(searchText)}%')")
        }

        loadAgeBandData(context, cachePolicy, ArrayList(), filters, order, offset, limit, listener)
    }

    private fun escapeFilterValue(value: String): String {
        // Backslashes and single quotes are doubled, so a'b becomes a''b inside the quoted filter.
        return value.replace("\\", "\\\\").replace("'", "''")
    }

    // Reset
    fun resetController() {
        // Clears in place, so an unfiltered list returned earlier by getAgeBands also becomes
        // empty.
        ageBands.clear()
    }
}
