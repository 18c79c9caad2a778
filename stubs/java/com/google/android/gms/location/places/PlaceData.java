// Part of the Places stand-in: the place data (src/main/assets/places.json, read once) and the
// distance from a point to a place.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class PlaceData {
    private static List<Place> places;

    /**
     * The asset is parsed on the first call and kept. A missing or broken asset throws here and is
     * read again on the next call, whereas Play services fails the returned task instead.
     */
    static synchronized List<Place> places(Context context) {
        if (places == null) {
            try (InputStream in = context.getAssets().open("places.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject place = array.getJSONObject(i);
                    JSONArray viewport = place.getJSONArray("viewport");
                    list.add(new Place(place.getString("id"), place.getString("name"), place.getString("address"),
                            new LatLng(place.getDouble("lat"), place.getDouble("lng")),
                            new LatLngBounds(new LatLng(viewport.getDouble(0), viewport.getDouble(1)), new LatLng(viewport.getDouble(2), viewport.getDouble(3)))));
                }
                places = list;
            } catch (Exception e) {
                throw new IllegalStateException("places.json is missing or broken", e);
            }
        }
        return places;
    }

    static float metresBetween(LatLng point, Place place) {
        float[] result = new float[1];
        // Measures to the place's point, not to its viewport.
        Location.distanceBetween(point.latitude, point.longitude, place.getLatLng().latitude, place.getLatLng().longitude, result);
        return result[0];
    }
}
