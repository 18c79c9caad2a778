/*
 * Robolectric tests of the GoogleMap extensions for MarkerDisplay items.
 * addAndProcessMarkerDisplays creates one marker per item. getTriangulatedMapPosition gives a
 * camera update that frames all items, or that only sets the zoom when there are none. Each test
 * instance gets its map from a SupportMapFragment added to a bare activity.
 */
package com.melvonix.android.framework.extensions

import android.os.Looper
import android.support.v4.app.FragmentActivity

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.melvonix.android.framework.MarkerDisplay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleMapExtensionsTest {
    private class Place(override val markerName: String, override val markerLatitude: Double,
                        override val markerLongitude: Double) : MarkerDisplay {
        override val markerIcon = android.R.drawable.ic_menu_mylocation
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The callback must run within getMapAsync, or ready!! fails.
     */
    private val map: GoogleMap = SupportMapFragment.newInstance().let { fragment ->
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        var ready: GoogleMap? = null
        fragment.getMapAsync { ready = it }
        ready!!
    }

    @Test
    fun placesMarkersAndFitsTheCameraToThem() {
        val places = listOf(Place("Kuala Lumpur", 3.139, 101.687), Place("Singapore", 1.352, 103.820))

        // Markers keep the input order, take their title and position from the item, and carry the
        // item itself as tag.
        val markers = map.addAndProcessMarkerDisplays(places)
        assertEquals(listOf("Kuala Lumpur", "Singapore"), markers.map { it.title })
        assertEquals(LatLng(1.352, 103.820), markers[1].position)
        assertSame(places[1], markers[1].tag)

        map.moveCamera(map.getTriangulatedMapPosition(places, context = activity)!!)
        val visible = map.projection.visibleRegion.latLngBounds
        assertTrue(places.all { visible.contains(LatLng(it.markerLatitude, it.markerLongitude)) })
        // 2.2455 is (3.139 + 1.352) / 2, the midpoint of the two latitudes, so the camera is
        // centred between the places.
        assertEquals(2.2455, map.cameraPosition.target.latitude, 1e-6)
    }

    @Test
    fun noMarkersOnlyZoomsToTheDefaultLevel() {
        val target = map.cameraPosition.target
        // With no places the result is still non-null: it applies only the zoom of 5 passed in and
        // leaves the target unchanged.
        map.moveCamera(map.getTriangulatedMapPosition(emptyList<Place>(), 5f, activity)!!)
        assertEquals(5f, map.cameraPosition.zoom, 0f)
        assertEquals(target, map.cameraPosition.target)
    }
}
