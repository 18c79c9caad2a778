// Stand-in for Google Maps' Marker: a pin that GoogleMap.addMarker put on the map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Consumer<Marker> infoWindowOpener;
    private Object tag;

    /** Made by the map, which opens the marker's info window through infoWindowOpener. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowOpener) {
        this.position = options.position;
        this.title = options.title;
        this.infoWindowOpener = infoWindowOpener;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowOpener.accept(this);
    }
}
