/*
 * Stand-in for Google Places' Place (places-compat, not served by the registry): the place the
 * stand-in autocomplete returns, an id (the text the user typed, which the geocoding service looks
 * up) and a position (none is known here: 0,0).
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final String id;
    private final LatLng latLng;

    public Place(String id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
