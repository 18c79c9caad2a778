// Part of the Places stand-in: the current-place filter type (the app passes none).
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
