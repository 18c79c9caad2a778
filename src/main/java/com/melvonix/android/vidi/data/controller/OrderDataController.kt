/*
 * Keeps one shared in-memory list of orders, filled from REST responses and from successful create
 * and update calls. loadOrders turns an id and search text into filter strings for loadOrderData,
 * which always asks for the order_items_by_order_id relation. Its callback runs processResponse,
 * which parses the orders, merges them into the cache through insert and passes the nested item
 * objects to OrderItemDataController. getOrderById and getOrders read only what earlier loads,
 * creates or updates have inserted, and resetController empties the cache.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.framework.volley.RequestError
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.CouponRedemption
import com.melvonix.android.vidi.data.model.Order

import org.json.JSONArray
import org.json.JSONObject

object OrderDataController {
    /**
     * insert replaces this reference with a new list, while resetController clears it in place.
     */
    private var orders = ArrayList<Order>()

    fun getOrderById(id: Int): Order? {
        return orders.firstOrNull { it.id == id }
    }

    /**
     * Without search text this returns the cached list itself. Otherwise it matches the string
     * form of status, ignoring case, so "pend" matches a status that prints as "Pending". An empty
     * search text matches every order.
     */
    fun getOrders(searchText: String? = null): List<Order> {
        return if (searchText == null) {
            orders
        } else {
            orders.filter { "${it.status}".contains(searchText, ignoreCase = true) }
        }
    }

    // Replaces cached orders that share an id with the incoming ones and appends the incoming ones
    internal fun insert(incomingItems: List<Order>) {
        // Cache [1,2,3] with incoming [3,4] gives existing [1,2] and new [3,4], so the result is
        // [1,2,3,4] and order 3 is the incoming copy.
        val incomingItemIds = incomingItems.map { it.id }.toHashSet()

        val existingItems = orders.filter { it.id !in incomingItemIds }

        // When incoming items repeat an id, only the first is kept. New items follow the set's
        // iteration order, which need not match the incoming order.
        val newItems = incomingItemIds
            .map { id -> incomingItems.firstOrNull { it.id == id } }
            .filterNotNull()

        orders = ArrayList(existingItems + newItems)
    }

    /**
     * Entries that fail to build an Order are logged and dropped, so the result can be shorter
     * than the array.
     */
    private fun process(jsonArray: JSONArray): List<Order> {
        val newModels = (0 until jsonArray.length())
            .map { jsonArray.optJSONObject(it) }
            .map { jsonObject ->
                try {
                    Order(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            .filterNotNull()

        return newModels
    }

    /**
     * Orders are cached before their items are forwarded. Items from every order are flattened
     * into one array, and it is passed on only when nonempty. The return value is only the parsed
     * orders, not the whole cache.
     */
    fun processResponse(responseObject: JSONArray): List<Order> {
        val items = process(responseObject)
        insert(items)

        var itemsResponse = JSONArray()
        for (i in 0 until responseObject.length()) {
            responseObject.optJSONObject(i)
                ?.also { jsonObject ->
                    val itemsInOrderJsonArray = jsonObject.optJSONArray("order_items_by_order_id")
                    if (itemsInOrderJsonArray != null) {
                        for (j in 0 until itemsInOrderJsonArray.length()) {
                            itemsResponse.put(itemsInOrderJsonArray.optJSONObject(j))
                        }
                    }
                }
        }
        if (itemsResponse.length() > 0) {
            OrderItemDataController.processResponse(itemsResponse)
        }

        return items
    }

    private fun loadOrderData(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        related: List<String> = ArrayList(),
        filters: List<String> = ArrayList(),
        order: List<String> = ArrayList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Order>
    ) {
        val urlSuffix = "data/orders"

        // The relation is always added so that each order in the response carries its items, which
        // processResponse pulls out.
        val updatedRelated = ArrayList<String>(related).apply {
            addAll(arrayListOf(
                "order_items_by_order_id"
            ))
        }

        val updatedFilters = ArrayList<String>(filters).apply { }
        val updatedOrderBy = ArrayList<String>(order).apply { }

        VidiRestClient
            .shared(context)
            .loadResource(
                urlSuffix,
                cachePolicy,
                updatedFilters,
                updatedRelated,
                updatedOrderBy,
                offset,
                limit,
                object : VidiRestClient.LoadResourceArrayListener {
                    override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                        // A missing array gives an empty list. Without metadata, next is 0 and
                        // count is the number of parsed orders. With metadata but no count field,
                        // count is 0.
                        val items = resourceArray?.let { processResponse(it) } ?: ArrayList<Order>()
                        val nextPage = metadata?.optInt("next", 0) ?: 0
                        val count = metadata?.optInt("count", 0) ?: items.count()

                        listener.onComplete(items, nextPage, count, error = error)
                    }
                }
            )
    }

    fun loadOrders(
        context: Context,
        cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
        id: Int? = null,
        searchText: String? = null,
        order: List<String> = ArrayList(),
        offset: Int = 0,
        limit: Int = 1000,
        listener: VidiRestClient.LoadListListener<Order>
    ) {
        val filters = ArrayList<String>()

        if (id != null) {
            // The id filter combines with the search filter when both are given.
            filters.add("(id='$id')")
        }
        // The server filter matches code, while the local getOrders search matches status.
        if (searchText != null) {
            // Quotes are doubled so the search text stays inside the string literal
            filters.add("(code like '%${searchText.replace("'", "''")}%')")
        }

        loadOrderData(context, cachePolicy, filters = filters, order = order, offset = offset, limit = limit,
            listener = listener)
    }

    /**
     * The server result is merged into the caller's own order object, and that object is then
     * cached and returned.
     */
    fun createOrder(context: Context, order: Order, listener: VidiRestClient.CreateRequestListener<Order>) {
        VidiRestClient.shared(context)
            .createResource("orders", order.toJson(),
                object : RequestBuilder.OnResponseListener<JSONObject> {
                    override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                        order.updateWithJson(result)

                        insert(listOf(order))
                        listener.onComplete(order, null)
                    }

                    override fun onError(error: RequestError) {
                        listener.onComplete(null, VidiError(context, error))
                    }
                })
    }

    /**
     * The cache keeps the locally held order, not a server copy, and only when the update reports
     * no error.
     */
    fun updateOrder(context: Context, order: Order, listener: VidiRestClient.SimpleRequestListener) {
        VidiRestClient.shared(context)
            .updateResource("data/orders", order.toJson(),
                object : VidiRestClient.SimpleRequestListener {
                    override fun onComplete(error: VidiError?) {
                        if (error == null) {
                            insert(arrayListOf(order))
                        }

                        listener.onComplete(error)
                    }
                })
    }

    /**
     * Coupon redemptions are built from the response and passed on without being cached.
     */
    fun createCouponRedemption(context: Context, couponRedemption: CouponRedemption, listener: VidiRestClient.CreateRequestListener<CouponRedemption>) {
        VidiRestClient.shared(context)
            .createResource("coupons", couponRedemption.toJson(),
                object : RequestBuilder.OnResponseListener<JSONObject> {
                    override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                        listener.onComplete(CouponRedemption(result), null)
                    }

                    override fun onError(error: RequestError) {
                        listener.onComplete(null, VidiError(context, error))
                    }
                })
    }

    /**
     * Clearing in place also empties any list returned by getOrders since the last insert.
     */
    fun resetController() {
        orders.clear()
    }
}
