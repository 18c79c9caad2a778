// Part of the Places stand-in: the answer of getAutocompletePredictions, best match first.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class AutocompletePredictionBufferResponse extends ArrayList<AutocompletePrediction> {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
