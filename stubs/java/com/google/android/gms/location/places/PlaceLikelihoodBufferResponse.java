// Part of the Places stand-in: the answer of getCurrentPlace, most likely place first.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceLikelihoodBufferResponse extends ArrayList<PlaceLikelihood> {
    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> likelihoods) {
        super(likelihoods);
    }
}
