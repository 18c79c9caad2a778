/*
 * Keeps an in-memory list of order items and keeps it in step with the REST API. Loads go through
 * loadOrderItems, which builds filter strings, to loadOrderItemData, whose callback passes the
 * JSON array to processResponse. processResponse first hands any embedded orders and variants to
 * OrderDataController and VariantDataController, then parses the items and merges them into the
 * list via insert. Create and update calls send one item, refresh it from the server's reply and
 * merge it the same way. getOrderItems and getOrderItemById only read the list, so they see just
 * what earlier loads or saves stored.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.framework.volley.RequestError
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.AgeBand
import com.melvonix.android.vidi.data.model.Order
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.Variant
import org.json.JSONArray
import org.json.JSONObject

object OrderItemDataController {

    /**
     * Single shared cache for the app; insert replaces the whole list with a new one, while
     * resetController empties this list in place.
     */
    private var orderItems: ArrayList<OrderItem> = arrayListOf()

    fun getOrderItemById(id: Int): OrderItem? {
        return orderItems.find { it.id == id }
    }

    /**
     * Each non-null argument narrows the result further, so the filters combine with AND; with no
     * arguments the backing list itself is returned. searchText is matched case-insensitively
     * against the id's decimal text, e.g. "2" matches ids 2, 12 and 25.
     */
    fun getOrderItems(order: Order? = null, variant: Variant? = null, ageBand: AgeBand? = null, searchText: String? = null): List<OrderItem> {
        var filterResult: List<OrderItem> = orderItems
        if (order != null) {
            filterResult = filterResult.filter { it.orderId == order.id }
        }
        if (variant != null) {
            filterResult = filterResult.filter { it.variantId == variant.id }
        }
        if (ageBand != null) {
            // An item matches an age band when its priceGroups has a key equal to that band's id.
            filterResult = filterResult.filter { it.priceGroups.containsKey(ageBand.id) }
        }
        if (searchText != null) {
            filterResult = filterResult.filter { it.id.toString().contains(searchText, true) }
        }
        return filterResult
    }

    internal fun insert(incomingItems: List<OrderItem>) {

        //remove existing items
        val incomingItemIds = incomingItems.map { it.id }.toHashSet()
        // Stored items whose ids arrive again are dropped and the incoming ones appended, e.g.
        // stored 1, 2, 3 plus incoming 4, 2 gives 1 and 3 followed by the incoming 2 and 4 in the
        // hash set's iteration order. If an id repeats within incomingItems, only its first
        // occurrence is kept, since find returns the first match.
        val newOrderItems = orderItems.filter { !incomingItemIds.contains(it.id) } +
                incomingItemIds.mapNotNull { id -> incomingItems.find { it.id == id } }

        //re-inject
        this.orderItems = ArrayList(newOrderItems)
    }

    /**
     * Entries whose OrderItem construction throws are logged and skipped, so the result can be
     * shorter than the array.
     */
    private fun process(jsonArray: JSONArray): List<OrderItem> {
        return ArrayList((0 until jsonArray.length())
                .map {
                    jsonArray.optJSONObject(it)
                }
                .mapNotNull {
                    try {
                        OrderItem(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
        )
    }

    fun processResponse(responseObject: JSONArray): List<OrderItem> {
        // Collects each item's embedded order under orders_by_order_id; items without one
        // contribute nothing.
        val referencedOrders = JSONArray().apply {
            (0 until responseObject.length())
                    .mapNotNull { responseObject.optJSONObject(it)?.optJSONObject("orders_by_order_id") }
                    .forEach { put(it) }
        }

        // Related orders and variants are handed to their controllers before the items themselves
        // are parsed and stored.
        if (referencedOrders.length() > 0) {
            OrderDataController.processResponse(referencedOrders)
        }

        val referencedVariants = JSONArray().apply {
            (0 until responseObject.length())
                    .mapNotNull { responseObject.optJSONObject(it)?.optJSONObject("variants_by_variant_id") }
                    .forEach { put(it) }
        }

        if (referencedVariants.length() > 0) {
            VariantDataController.processResponse(referencedVariants)
        }
        val orderItems = OrderItemDataController.process(responseObject)
        insert(orderItems)
        // Returns only the items parsed from this response, not the whole cache.
        return orderItems
    }

    private fun loadOrderItemData(context: Context,
                                  cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
                                  related: List<String> = arrayListOf(),
                                  filters: List<String> = arrayListOf(),
                                  order: List<String> = arrayListOf(),
                                  offset: Int = 0,
                                  limit: Int = 1000,
                                  listener: VidiRestClient.LoadListListener<OrderItem>) {

        // Both related names are always requested on top of any the caller passes, so responses
        // carry the embedded objects processResponse reads.
        val relatedList = ArrayList(related).apply {
            addAll(arrayListOf(
                    "orders_by_order_id",
                    "variants_by_variant_id"
            ))
        }
        val filterList = filters + arrayListOf<String>()
        val orderList = order + arrayListOf<String>()

        VidiRestClient.shared(context).loadResource("data/order_items", cachePolicy, filterList, relatedList, orderList, offset, limit, object : VidiRestClient.LoadResourceArrayListener {
            override fun onComplete(resourceArray: JSONArray?, metadata: JSONObject?, fromCache: Boolean, error: VidiError?) {
                // A null array yields an empty list. When metadata is missing, next is 0 and the
                // total falls back to the number of parsed items, but metadata without a count key
                // gives 0.
                val result = resourceArray?.let { processResponse(it) } ?: listOf()
                val next = metadata?.optInt("next", 0) ?: 0
                val totalCount = metadata?.optInt("count", 0) ?: result.count()

                listener.onComplete(result, next, totalCount, error = error)
            }
        })
    }

    fun loadOrderItems(context: Context,
                       cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK,
                       id: Int? = null,
                       order: Order? = null,
                       variant: Variant? = null,
                       searchText: String? = null,
                       sortOrder: List<String> = arrayListOf(),
                       offset: Int = 0,
                       limit: Int = 1000,
                       listener: VidiRestClient.LoadListListener<OrderItem>) {

        // Each non-null argument adds one parenthesised filter, e.g. id 5 and a variant with id 9
        // give (id='5') and (variant_id='9').
        val filterList = arrayListOf<String>()
        if (id != null) {
            filterList.add("(id='$id')")
        }
        if (order != null) {
            filterList.add("(order_id='${order.id}')")
        }
        if (variant != null) {
            filterList.add("(variant_id='${variant.id}')")
        }
        if (searchText != null) {
            // quotes are doubled so the search text cannot end the filter literal
            filterList.add("(code like '%${searchText.replace("'", "''")}%')")
        }

        loadOrderItemData(context = context, cachePolicy = cachePolicy, filters = filterList, order = sortOrder, offset = offset, limit = limit, listener = listener)
    }

    fun createOrderItem(context: Context, orderItem: OrderItem, listener: VidiRestClient.CreateRequestListener<OrderItem>) {
        val orderItemJson = orderItem.toJson()
        // An item without orderId is posted under order 0. On success the same object is updated
        // in place from the reply, merged into the cache and returned to the listener; on error
        // the listener gets null and the wrapped error.
        VidiRestClient.shared(context).createResource("orders/${orderItem.orderId ?: 0}/order_items", orderItemJson, object : RequestBuilder.OnResponseListener<JSONObject> {
            override fun onError(error: RequestError) {
                listener.onComplete(null, VidiError(context, error))
            }

            override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                orderItem.updateWithJson(result)
                OrderItemDataController.insert(listOf(orderItem))
                listener.onComplete(orderItem, null)
            }
        })
    }

    fun updateOrderItem(context: Context, orderItem: OrderItem, listener: VidiRestClient.CreateRequestListener<OrderItem>) {
        val orderItemJson = orderItem.toJson()
        // Same flow as createOrderItem, but addressed by the item's own id under its order.
        VidiRestClient.shared(context).updateResource("orders/${orderItem.orderId ?: 0}/order_items/${orderItem.id}", orderItemJson, object : RequestBuilder.OnResponseListener<JSONObject> {
            override fun onError(error: RequestError) {
                listener.onComplete(null, VidiError(context, error))
            }

            override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                orderItem.updateWithJson(result)
                OrderItemDataController.insert(listOf(orderItem))
                listener.onComplete(orderItem, null)
            }
        })
    }

    fun resetController() {
        orderItems.clear()
    }

}
