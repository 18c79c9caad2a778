// Part of the Places stand-in: the shipped places nearest the device's location (from
// android.location.LocationManager, through the fused location stand-in).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlaceDetectionClient {
    private static final float MAX_DISTANCE_METRES = 50000f;
    private static final int MAX_PLACES = 5;

    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Up to five places within 50 km of the device, nearest (most likely) first. Fails when the
     * device's location is not known.
     */
    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(PlaceFilter filter) {
        // Only the newest last known fix is used. Its stub task is already complete, so getResult
        // returns at once.
        Location location = LocationServices.getFusedLocationProviderClient(context).getLastLocation().getResult();
        if (location == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "The device location is not known")));
        }
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        List<Place> near = new ArrayList<>();
        for (Place place : PlaceData.places(context)) {
            if (PlaceData.metresBetween(here, place) <= MAX_DISTANCE_METRES) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> PlaceData.metresBetween(here, place)));
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        // No place within 50 km gives an empty success, not a failure.
        for (Place place : near.subList(0, Math.min(MAX_PLACES, near.size()))) {
            likelihoods.add(new PlaceLikelihood(place));
        }
        return Tasks.forResult(new PlaceLikelihoodBufferResponse(likelihoods));
    }
}
