// Part of the Places stand-in: looks places up by id and by typed text in the shipped place data.
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {
    private static final int MAX_PREDICTIONS = 5;

    private final Context context;

    GeoDataClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The places with these ids (unknown ids are left out). */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place place : PlaceData.places(context)) {
                if (place.getId().equals(id)) {
                    found.add(place);
                }
            }
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }

    /**
     * Places where each word typed starts a word of the name or address; name matches first, then
     * the nearest to the centre of the bounds (when given), then by name.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String[] typed = words(query);
        List<Place> matches = new ArrayList<>();
        for (Place place : PlaceData.places(context)) {
            if (typed.length > 0 && startsWords(typed, place.getName() + " " + place.getAddress())) {
                matches.add(place);
            }
        }
        Comparator<Place> order = Comparator.comparingInt(place -> startsWords(typed, place.getName().toString()) ? 0 : 1);
        if (bounds != null) {
            order = order.thenComparingDouble(place -> PlaceData.metresBetween(bounds.getCenter(), place));
        }
        matches.sort(order.thenComparing(place -> place.getName().toString()));
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            predictions.add(new AutocompletePrediction(place));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    private static String[] words(String text) {
        String trimmed = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" ");
    }

    private static boolean startsWords(String[] typed, String text) {
        String[] words = words(text);
        for (String prefix : typed) {
            boolean found = false;
            for (String word : words) {
                found |= word.startsWith(prefix);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
