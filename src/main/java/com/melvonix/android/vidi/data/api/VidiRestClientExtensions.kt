/*
 * Reshapes REST JSON responses into objects whose "resource" key holds an array of records, and
 * transformJsonResponse chooses the reshaping from the request path. Plain list responses are
 * passed through under "resource". Videos, locations and offers get nested child arrays added
 * under keys such as "locations_by_location_id" or "variants_by_offer_id". Videos take their
 * location from the response's own "locations" array, but their tags come from
 * CategoryVidiDataController, so categories must already be loaded there for tags to appear.
 * Missing arrays or objects become empty ones, but a location without a numeric "id" makes getInt
 * throw.
 */
package com.melvonix.android.vidi.data.api

import com.melvonix.android.framework.extensions.getStringWithFallback
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.extension.apiAttributes
import com.melvonix.android.vidi.data.extension.apiIncludedData
import com.melvonix.android.vidi.data.extension.apiRelationships
import com.melvonix.android.vidi.data.extension.asArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * The named list paths must match exactly, so a path such as "videos/5" falls to the else branch.
 * There, any path starting with "offers" uses the offer transform, and anything else is read as a
 * single JSON:API resource.
 */
fun VidiRestClient.transformJsonResponse(
    response: JSONObject,
    path: String
): JSONObject {
    return when (path) {
        "tags" -> {
            transformVidiCategoriesResponse(response)
        }
        "videos" -> {
            transformVideosResponse(response)
        }
        "locations" -> {
            transformLocationsResponse(response)
        }
        "users" -> {
            transformUserProfilesResponse(response)
        }
        "destinations" -> {
            transformDestinationsResponse(response)
        }
        "currencies" -> {
            transformCurrenciesResponse(response)
        }
        else -> {
            if(path.startsWith("offers")) {
                transformOffersResponse(response)
            } else {
                // JSON API
                transformJsonApiToResources(response)
            }
        }
    }
}
/**
 * Wraps only the attributes of the single "data" object in a one-element array. A missing "data"
 * is replaced by an empty object before its attributes are read.
 */
fun VidiRestClient.transformJsonApiToResources(
    response: JSONObject
) : JSONObject {

    val data = response.optJSONObject("data") ?: JSONObject()

    val resourceArray = JSONArray()
    resourceArray.put(data.apiAttributes())

    return JSONObject().put("resource", resourceArray)
}

/**
 * Flattens one JSON:API offer into its attributes object. Variants are nested in it, and age bands
 * and booking questions are nested in each variant. Each level is resolved through apiIncludedData
 * from the parent's relationships.
 */
fun VidiRestClient.transformOffersResponse(
    response: JSONObject
): JSONObject {
    val data = response.optJSONObject("data") ?: JSONObject()
    val offerData = data.apiAttributes()

    val variantData = response.apiIncludedData(data.apiRelationships("variants")).asArrayList()
    val variantAttributesList = arrayListOf<JSONObject>().apply {
        variantData.forEach { variant ->
            val variantAttributes = variant.apiAttributes().put("offer_id", data.apiAttributes().get("id"))
            val ageBandData = response.apiIncludedData(variant.apiRelationships("age_bands")).asArrayList()
            val ageBandDataList = arrayListOf<JSONObject>().apply {
                ageBandData.forEach {
                    this.add(it.apiAttributes().put("variant_id", variant.apiAttributes().get("id")))
                }
            }

            variantAttributes.put("age_bands_by_variant_id", JSONArray(ageBandDataList))

            val bookingQuestionResourceListVariantObject = response.apiIncludedData(variant.apiRelationships("booking_questions")).asArrayList()

            val bookingQuestionResourceListVariantObjectList = arrayListOf<JSONObject>().apply {
                bookingQuestionResourceListVariantObject.forEach {
                    // Copies the attributes through a string round-trip, so the ids added below go
                    // into a separate object; getInt throws if either id is not numeric.
                    val bookingQuestionJsonObject = JSONObject(it.apiAttributes().toString())
                    bookingQuestionJsonObject.put("offer_id", data.apiAttributes().getInt("id"))
                    bookingQuestionJsonObject.put("booking_question_id", it.apiAttributes().getInt("id"))
                    this.add(bookingQuestionJsonObject.put("variant_id", variant.apiAttributes().get("id")))
                }
            }

            // Both keys get arrays built from the same list, so each variant lists the same
            // booking question objects twice.
            variantAttributes.put("variant_booking_questions_by_variant_id", JSONArray(bookingQuestionResourceListVariantObjectList))
            this.add(variantAttributes.put("booking_questions_by_variant_booking_questions", JSONArray(bookingQuestionResourceListVariantObjectList)))
        }
    }

    offerData.put("variants_by_offer_id", JSONArray(variantAttributesList))
    return JSONObject().put("resource", JSONArray().put(offerData))
}

/**
 * Passes the "users" array through unchanged, or an empty array when it is absent; destinations
 * and currencies below work the same way.
 */
fun VidiRestClient.transformUserProfilesResponse(
    response: JSONObject
): JSONObject {
    val usersJsonArray = response.optJSONArray("users") ?: JSONArray()
    return JSONObject().put("resource", usersJsonArray)
}

fun VidiRestClient.transformVidiCategoriesResponse(
    response: JSONObject
): JSONObject {
    val vidiCategoriesJsonObject = JSONObject()

    // Edits the category objects of the response in place rather than copying them.
    val vidiCategoriesJsonArray = response.optJSONArray("tags") ?: JSONArray()
    for (i in 0 until vidiCategoriesJsonArray.length()) {
        // Category -> Parent Category
        val category = vidiCategoriesJsonArray.getJSONObject(i)
        // Each category keeps its own parent_id; one without it gets the top-level parent_id of
        // the response, or 0 when that is absent too.
        category.put("parent_category_id", category.optInt("parent_id", response.optInt("parent_id")))
    }
    vidiCategoriesJsonObject.put("resource", vidiCategoriesJsonArray)

    return vidiCategoriesJsonObject
}

/**
 * Edits each video object of the response in place, adding file entries, its location and its
 * category links, then returns that same array under "resource".
 */
fun VidiRestClient.transformVideosResponse(
    response: JSONObject
): JSONObject {

    val resultJsonObject = JSONObject()

    val videoJsonArray = response.optJSONArray("videos") ?: JSONArray()
    val locationJsonArray = response.optJSONArray("locations") ?: JSONArray()
    val offersJsonArray = response.optJSONArray("offers") ?: JSONArray()

    for (i in 0 until videoJsonArray.length()) {
        val videoJsonObject = videoJsonArray.getJSONObject(i)

        // Both file entries get the type "videos/mp4", the thumbnail included, and "" is passed as
        // the fallback when the url key is missing.
        val videoFileJsonObject = JSONObject().also {
            it.put("url", videoJsonObject.getStringWithFallback("url", ""))
            it.put("type", "videos/mp4")
        }
        val thumbnailFileJsonObject = JSONObject().also {
            it.put("url", videoJsonObject.getStringWithFallback("image_url", ""))
            it.put("type", "videos/mp4")
        }

        videoJsonObject.put("files_by_video", videoFileJsonObject)
        videoJsonObject.put("files_by_thumbnail", thumbnailFileJsonObject)

        // A video without location_id searches for -1, so no location key is added unless a
        // location in the response has that id.
        val locationJsonObject =  findJsonObjectInJsonArray(locationJsonArray, videoJsonObject.optInt("location_id", -1))
        locationJsonObject?.let {
            videoJsonObject.put("locations_by_location_id", transformLocationObject(it, offersJsonArray))
        }

        val videoCategoryVidiJsonArray = JSONArray()
        val videoCategoryJsonArray = JSONArray()
        val tagIdsJsonArray = videoJsonObject.optJSONArray("tag_ids") ?: JSONArray()

        for (j in 0 until tagIdsJsonArray.length()) {
            val tagId = tagIdsJsonArray.getInt(j)
            // Tags are looked up in CategoryVidiDataController, not in this response. An id with
            // no match there is skipped in both arrays, so the two arrays stay the same length.
            val tag = CategoryVidiDataController.getCategoryVidiById(tagId)

            tag?.let { tagObject ->
                videoCategoryVidiJsonArray.put(tagObject.toJson())
                // Each join record pairs the video id (0 if absent) with one tag id, e.g. video 7
                // with tags [3, 9] gives {7, 3} and {7, 9}.
                videoCategoryJsonArray.put(JSONObject().also {
                    it.put("video_id", videoJsonObject.optInt("id"))
                    it.put("category_vidi_id", tagId)
                })
            }
        }

        videoJsonObject.put("category_vidis_by_video_categories", videoCategoryVidiJsonArray)
        videoJsonObject.put("video_categories_by_video_id", videoCategoryJsonArray)
    }

    resultJsonObject.put("resource", videoJsonArray)

    return resultJsonObject
}

fun VidiRestClient.transformDestinationsResponse(
    response: JSONObject
): JSONObject {
    val destinationJsonArray = response.optJSONArray("destinations") ?: JSONArray()
    return JSONObject().put("resource", destinationJsonArray)
}

fun VidiRestClient.transformCurrenciesResponse(
    response: JSONObject
): JSONObject {
    val currencyJsonArray = response.optJSONArray("currencies") ?: JSONArray()
    return JSONObject().put("resource", currencyJsonArray)
}

/**
 * Builds new location objects rather than editing the input. No offers array is passed, so every
 * location gets empty offer lists.
 */
fun VidiRestClient.transformLocationsResponse(
    response: JSONObject
): JSONObject {

    val resultJsonObject = JSONObject()

    val locationJsonArray = response.optJSONArray("locations") ?: JSONArray()
    val modifiedLocationJsonArray = JSONArray()
    for (j in 0 until locationJsonArray.length()) {
        val locationJsonObject = locationJsonArray.getJSONObject(j)
        modifiedLocationJsonArray.put(transformLocationObject(locationJsonObject))
    }

    resultJsonObject.put("resource", modifiedLocationJsonArray)
    return resultJsonObject
}

/**
 * Copies every key, then puts the original country code under country_iso_alpha2 and overwrites
 * country with the country name. optString yields "" when either source key is missing.
 */
fun VidiRestClient.transformLocationObject(
    jsonObject: JSONObject,
    offersJsonArray: JSONArray = JSONArray()
): JSONObject {

    val modifiedLocationJsonObject = JSONObject()

    val locationJsonObjectKeysIterator = jsonObject.keys()
    while(locationJsonObjectKeysIterator.hasNext()) {
        val key = locationJsonObjectKeysIterator.next()
        modifiedLocationJsonObject.put(key, jsonObject.opt(key))
    }

    // Country ISO Alpha 2 = Country, Country Name = Country
    modifiedLocationJsonObject.put("country_iso_alpha2", jsonObject.optString("country"))
    modifiedLocationJsonObject.put("country", jsonObject.optString("country_name"))

    // Populating: Location Offers By Location ID, Offers By Location Offers
    val offerIdsJsonArray = jsonObject.optJSONArray("offer_ids") ?: JSONArray()
    val offers = arrayListOf<JSONObject>()
    // Offer ids that are not found in offersJsonArray are dropped, so both lists below follow
    // offer_ids order with one entry per matched offer.
    for (k in 0 until offerIdsJsonArray.length()) {
        val offer = findJsonObjectInJsonArray(offersJsonArray, offerIdsJsonArray.getInt(k))
        offer?.let { offerJsonObject ->
            offers.add(offerJsonObject)
        }
    }

    // getInt throws when the location has no numeric id, unlike the optInt lookups used elsewhere.
    val locationId = jsonObject.getInt("id")
    val locationOffers = arrayListOf<JSONObject>()
    offers.forEach {
        val offerId = it.getInt("id")
        // The join id combines both ids, e.g. location 12 and offer 40 give "12-40".
        val locationOffer = JSONObject()
            .put("id", "${locationId}-${offerId}")
            .put("offer_id", offerId)
            .put("location_id", locationId)
        locationOffers.add(locationOffer)
    }

    modifiedLocationJsonObject.put("offers_by_location_offers", JSONArray(offers))
    modifiedLocationJsonObject.put("location_offers_by_location_id", JSONArray(locationOffers))
    return modifiedLocationJsonObject
}

/**
 * Returns the first object whose id, read with optInt, equals the given id. An object lacking "id"
 * reads as 0, so a search for 0 can match it. Every element must be an object, since getJSONObject
 * throws otherwise.
 */
fun VidiRestClient.findJsonObjectInJsonArray(jsonArray: JSONArray, id: Int): JSONObject? {
    for (i in 0 until jsonArray.length()) {
        val jsonObject = jsonArray.getJSONObject(i)
        if (jsonObject.optInt("id") == id) {
            return jsonObject
        }
    }
    return null
}
