/*
 * Stand-in for Google Places' PlaceAutocomplete (places-compat, not served by the registry): the
 * intent opens the stand-in PlaceAutocompleteActivity, whose result holds the typed place.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

/**
 * Unlike Google Places, the mode and filter are ignored, build never throws, and getPlace gives
 * the place_id extra as id with position 0,0.
 */
public class PlaceAutocomplete {
    static final String EXTRA_PLACE_ID = "place_id";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_PLACE_ID), new LatLng(0, 0));
    }

    public static class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
