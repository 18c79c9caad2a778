// Part of the Places stand-in: the answer of getPlaceById.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBufferResponse extends ArrayList<Place> {
    PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
