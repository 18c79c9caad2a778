// Stand-in for the Places API (play-services-places 15): a small replacement that answers from the
// place data the app ships in its assets (src/main/assets/places.json), see PlaceData.
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient(context);
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Context context) {
        return new PlaceDetectionClient(context);
    }
}
