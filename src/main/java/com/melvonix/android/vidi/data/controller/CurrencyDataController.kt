/*
 * Keeps an in-memory cache of Currency objects keyed by code and fills it from the REST resource
 * "currencies". loadCurrencies builds filter strings from a code or a search text, and
 * loadCurrencyData sends the request with no extra relations. Its callback passes the returned
 * array to processResponse, which parses the items and merges them into the cache before the
 * caller's listener runs. The lookups read only that cache.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.Currency
import org.json.JSONArray
import org.json.JSONObject

object CurrencyDataController {
    /**
     * Replaced by a new list on every insert, but cleared in place by resetController.
     */
    private var currencies: ArrayList<Currency> = ArrayList()

    fun getCurrencyByCode(code: String): Currency? {
        return currencies.firstOrNull { code == it.code }
    }

    /**
     * Returns the backing list itself: a later insert swaps in a new list that this reference will
     * not see, while resetController clears the list it holds.
     */
    fun getCurrencies(): List<Currency> {
        return currencies
    }

    /**
     * Cached currencies whose code appears among the incoming codes are dropped, and one currency
     * per distinct code is appended, the first incoming with that code, in hash-set order.
     * Example: cache USD,EUR and incoming EUR,GBP,EUR give USD followed by the first incoming EUR
     * and GBP.
     */
    private fun insert(incomingItems: List<Currency>) {
        //Replace cached objects that share a code with the new objects
        val codes = incomingItems.map { x -> x.code }.toHashSet()

        var cachedItems = currencies.filter { !codes.contains(it.code) }
        var newItems = codes.map { code -> incomingItems.firstOrNull { it.code == code } }.filterNotNull()

        currencies = ArrayList(cachedItems + newItems)
    }

    private fun process(jsonArray: JSONArray): List<Currency> {
        var items = ArrayList<Currency>()
        var jsonItems = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            jsonItems.add(jsonArray.optJSONObject(i))
        }
        for (item in jsonItems) {
            // A currency whose constructor throws is logged and skipped, so the result can be
            // shorter than the array.
            var model = try {
                Currency(jsonObject = item)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            model?.run {
                items.add(this)
            }
        }
        return items
    }

    fun processResponse(responseObject: JSONArray): List<Currency> {
        //Currencies
        val currencies = CurrencyDataController.process(responseObject)
        CurrencyDataController.insert(currencies)
        //Done
        return currencies
    }
    
    fun loadCurrencies(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        code: String? = null,
        searchText: String? = null,
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Currency>
    ) {
        //Filters
        var filterParameters: ArrayList<String> = ArrayList()
        //Filter by code, with single quotes escaped
        if (code != null) {
            // Example: code AB'C gives (code='AB''C').
            filterParameters.add("(code='${code.replace("'", "''")}')")
        }
        //Filter by search text, with single quotes escaped
        if (searchText != null) {
            // The text is wrapped in % on both sides so it can match anywhere in the code, unlike
            // the exact code filter above.
            filterParameters.add("(code like '%${searchText.replace("'", "''")}%')")
        }
        //Action
        loadCurrencyData(
            context,
            cachePolicy,
            filters = filterParameters,
            order = order,
            offset = offset,
            limit = limit,
            listener = listener
        )
    }

    private fun loadCurrencyData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        related: List<String> = arrayListOf(),
        filters: List<String> = arrayListOf(),
        order: List<String> = arrayListOf(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Currency>
    ) {
        //Relations
        val relations = related + ArrayList<String>()
        //Filters
        val filterParameters = filters + ArrayList<String>()
        //Order
        val orderParameters = order + ArrayList<String>()
        //Request
        VidiRestClient.shared(context).loadResource(
            "currencies",
            cachePolicy,
            filterParameters,
            relations,
            orderParameters,
            offset,
            limit,
            listener = object : VidiRestClient.LoadResourceArrayListener {
                // A null array yields an empty list and the error is still forwarded; the count
                // falls back to the parsed size only when metadata is absent.
                override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                    val currencies: List<Currency> = resourceArray?.run {
                        this@CurrencyDataController.processResponse(this)
                    } ?: ArrayList()
                    val nextOffset: Int = metadata?.optInt("next", 0) ?: 0
                    val count: Int = metadata?.optInt("count", 0) ?: currencies.count()
                    listener.onComplete(currencies, nextOffset, count, error = error)
                }
            }
        )
    }

    /**
     * Clears in place, so a list previously returned by getCurrencies is emptied as well.
     */
    fun resetController() {
        currencies.clear()
    }

}
