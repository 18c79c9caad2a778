// Part of the Places stand-in: a place near the device (the answer is ordered by likelihood).
package com.google.android.gms.location.places;

public final class PlaceLikelihood {
    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() { return place; }
}
