/*
 * Builds video montages, either one per video or one per known location, and appends each result
 * to a cache that getMontages reads by UUID. Grouping by location orders videos newest first. When
 * a coordinate is given, the montages are then sorted by the distance of their first video. Each
 * call adds to the cache and never removes or replaces anything.
 */
package com.melvonix.android.vidi.data.controller

import com.melvonix.android.vidi.data.extension.distanceFrom
import com.melvonix.android.vidi.data.model.Montage
import com.melvonix.android.vidi.data.model.Video
import com.google.android.gms.maps.model.LatLng
import java.util.UUID

object MontageDataController {
    enum class VideoGroupingMode { TOPIC, NONE }

    private var montages = ArrayList<Montage>()

    /**
     * Results follow the order of the requested UUIDs, and UUIDs with no cached montage are
     * skipped. A UUID given twice gives the same montage twice.
     */
    fun getMontages(uuids: List<UUID>): ArrayList<Montage> {
        val result = ArrayList<Montage>()
        uuids.forEach { id ->
            montages.firstOrNull { it.uuid == id }?.let {
                result.add(it)
            }
        }

        return result
    }

    fun processVideosIntoMontages(videos: List<Video>, latLng: LatLng? = null, mode: VideoGroupingMode = VideoGroupingMode.TOPIC): ArrayList<Montage> {
        val result: ArrayList<Montage> = arrayListOf()

        when (mode) {
            VideoGroupingMode.NONE -> result.addAll(videos.map { video -> Montage(arrayListOf(video)) })
            VideoGroupingMode.TOPIC -> {
                // Sort videos in descending order
                val sortedVideos = videos.sortedByDescending { it.createdAt }

                // Update topics and their playables
                val videosByLocationId = LinkedHashMap<Int?, ArrayList<Video>>()
                sortedVideos.forEach { video ->
                    val locationPlayables = videosByLocationId.getOrPut(video.locationId) { arrayListOf() }
                    locationPlayables.add(video)
                }

                // Convert to Montages
                val locationMontages = videosByLocationId.map { (key, videos) ->
                    // Videos without a location id make no montage; the other groups stay
                    val locationId = key ?: return@map null
                    // A group also makes no montage when LocationDataController has no location
                    // with that id.
                    LocationDataController.getLocationById(locationId)?.let { Montage(videos) }
                }
                result.addAll(locationMontages.filterNotNull())
            }
        }

        // Sort montages based on current coordinate
        latLng?.let { selectedLatLng ->
            if (result.size > 1) {
                // The sort is stable and keyed on the first video's distance. A montage with no
                // videos has a null key, which sortBy puts first.
                result.sortBy { montage ->
                    montage.videos.firstOrNull()?.let { video ->
                        video.distanceFrom(selectedLatLng)
                    }
                }
            }
        }

        // Insert into controller
        montages.addAll(result)

        return result
    }
}
