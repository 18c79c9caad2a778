// Part of the Places stand-in: a place that matches typed text (its name, then its address).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() { return place.getId(); }

    /** No match highlighting here: the style is not applied. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) { return place.getName(); }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) { return place.getAddress(); }
}
