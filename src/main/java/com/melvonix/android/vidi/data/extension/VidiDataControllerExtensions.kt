/*
 * Extension helpers over the Vidi data controllers: in-memory filtering and sorting of videos,
 * profiles and categories, plus loaders that turn id lists into "ids[]=" request filters and
 * report through a LoadListListener. An empty id list completes at once with an empty result and
 * no request. getSortedCategoryVidiList depends on getSortedVideos to drop categories that match
 * none of the given videos.
 */
package com.melvonix.android.vidi.data.extension

import android.content.Context

import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.CategoryVidiDataController
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.controller.UserProfileDataController
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.model.CategoryType
import com.melvonix.android.vidi.data.model.CategoryVidi
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import com.google.android.gms.maps.model.LatLng

import java.text.NumberFormat

fun ArrayList<Video>.getSortedVideos(categoryVidi: CategoryVidi?, location: LatLng? = null, searchRadius: Double? = null): List<Video> {
    val filteredVideos = when {
        // A category whose id equals ALL's keeps the whole list, order unchanged.
        categoryVidi?.id == CategoryType.ALL.id -> {
            this
        }
        categoryVidi != null -> {
            this.filter {
                // Membership is by video id, taken from the category's videoCategories links.
                categoryVidi.videoCategories.map{ videoCategory -> videoCategory.videoId }.contains(it.id)
            }
        }
        else -> {
            // A null category matches nothing, so the result is empty.
            mutableListOf()
        }
    }

    location?.let {
        // With a location, the radius filter applies only when a radius is given, then the list is
        // sorted nearest first. For example, distances 2, 7 and 1 with radius 5 give the videos at
        // 1 then 2. Without a location the input order is kept.
        var videos = if (searchRadius == null) filteredVideos else filteredVideos.filter { it.distanceFrom(location) <= searchRadius }
        videos = videos.sortedBy { it.distanceFrom((location)) }
        return  videos
    }

    return  filteredVideos
}

fun VideoDataController.getUserVideos(userProfile: UserProfile): List<Video> = this.getVideos()
    .filter(fun(it: Video): Boolean {
        return userProfile.videoIds.contains(it.id)
    })
    .sortedByDescending { it.createdAt }

fun UserProfileDataController.getUserProfileByTouristlyId(touristlyId: Int): UserProfile? {
    return this.getUserProfiles().firstOrNull { it.touristlyId == touristlyId }
}

fun CategoryVidiDataController.getSortedCategoryVidiList(videos: ArrayList<Video>): MutableList<CategoryVidi> {
    val sortedSelectedCategoryVidis = this.getCategoryVidis()
        .asSequence()
        .filter {
            // A category stays if at least one given video belongs to it. The sort then uses the
            // category's own videos count, not the number of matches.
            videos.getSortedVideos(it).isNotEmpty()
        }
        .sortedByDescending { it.videos.size }
        .toMutableList()

    return sortedSelectedCategoryVidis
}

// Video - User Profile
/**
 * Load user profiles from given videos
 */
fun UserProfileDataController.loadUserProfiles(context: Context, videos: List<Video>, completion: (List<UserProfile>, VidiError?) -> Unit) {
    // Ids are passed as they come, so repeated user ids are not removed.
    val touristlyIds = videos.map { it.userId } as ArrayList<Int>
    this.loadUserProfiles(context, touristlyIds, object: VidiRestClient.LoadListListener<UserProfile> {
        override fun onComplete(list: List<UserProfile>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
            // Paging values and the cache flag are dropped; only the list and error reach the
            // caller.
            completion.invoke(list, error)
        }
    })
}

fun VideoDataController.loadUserVideos(context: Context, userProfile: UserProfile, offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<Video>) {
    this.loadVideos(context, userProfile.videoIds, offset, limit, listener)
}

fun VideoDataController.loadVideos(context: Context, ids: ArrayList<Int>, offset: Int = 0, limit: Int = 1000, listener: VidiRestClient.LoadListListener<Video>) {
    if (ids.isEmpty()) {
        // Reports offset 0, count 0, not from cache and no error.
        listener.onComplete(arrayListOf(), 0, 0, false, null)

    } else {
        // For example, ids 3 and 8 give the filters ids[]=3, ids[]=8 and sort=-created_at.
        this.loadVideoData(context, filters = ids.map { "ids[]=$it" } + "sort=-created_at", offset = offset, limit = limit, listener = listener)

    }
}

fun UserProfileDataController.loadUserProfiles(context: Context, touristlyIds: ArrayList<Int>, listener: VidiRestClient.LoadListListener<UserProfile>) {
    if (touristlyIds.isEmpty()) {
        listener.onComplete(arrayListOf(), 0, 0, false, null)

    } else {
        // Profiles are always fetched with the cache ignored, and no sort filter is added.
        this.loadUserProfileData(
            context,
            RequestBuilder.CachePolicy.IGNORE_CACHE,
            filters = touristlyIds.map { "ids[]=$it" },
            listener = listener
        )

    }
}

/**
 * Code of the locale's currency if it is one of the known currencies; setting it has no effect
 */
var CurrencyDataController.fallbackLocaleCurrencyCode: String?
    get() {
        val currencyCode = NumberFormat.getCurrencyInstance().currency.currencyCode
        // Gives null when the default locale's currency is not among the controller's currencies.
        return this.getCurrencies().firstOrNull { it.code == currencyCode }?.code
    }
    set(value) {}
