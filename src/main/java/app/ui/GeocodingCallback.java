package app.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.TimeZoneApi;
import com.google.maps.model.GeocodingResult;

public class GeocodingCallback implements PendingResult.Callback<GeocodingResult[]> {
    public final LocationPickerFragment fragment;
    public final GeoApiContext apiContext;
    public final Place place;

    public GeocodingCallback(LocationPickerFragment fragment, GeoApiContext apiContext, Place place) {
        this.fragment = fragment;
        this.apiContext = apiContext;
        this.place = place;
    }

    @Override
    public void onResult(GeocodingResult[] result) {
        // An empty result releases the picker, so another address can be picked.
        if (result.length == 0) {
            fragment.pending = false;
        } else {
            // Only the first geocoding result is used.
            final GeocodingResult firstResult = result[0];
            // Look up the time zone of the selected place
            LatLng latLng = this.place.getLatLng();
            // The time zone comes from the autocomplete place's coordinates, not the geocoded
            // ones.
            TimeZoneApi.getTimeZone(apiContext,
                    new com.google.maps.model.LatLng(latLng.latitude, latLng.longitude))
                    .setCallback(new TimeZoneCallback(fragment, this.place, firstResult));
        }
    }

    /**
     * A failed geocoding releases the picker, so the autocomplete can be opened again.
     */
    @Override
    public void onFailure(Throwable throwable) {
        fragment.pending = false;
    }
}
