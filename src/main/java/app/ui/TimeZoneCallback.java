/*
 * Receives the time zone lookup started by GeocodingCallback and completes the picker flow through
 * applyLocation with the place and geocoding result it holds.
 */
package app.ui;

import com.google.android.libraries.places.compat.Place;
import com.google.maps.PendingResult;
import com.google.maps.model.GeocodingResult;

import java.util.TimeZone;

public class TimeZoneCallback implements PendingResult.Callback {
    public final LocationPickerFragment fragment;
    public final Place place;
    public final GeocodingResult result;

    public TimeZoneCallback(LocationPickerFragment fragment, Place place, GeocodingResult result) {
        this.fragment = fragment;
        this.place = place;
        this.result = result;
    }

    @Override
    public void onResult(Object value) {
        // The callback is declared raw, so the value arrives as Object and must be cast to
        // TimeZone before its ID is read.
        TimeZone timeZone = (TimeZone)value;
        LocationPickerFragment.applyLocation(this.fragment, this.place, this.result, timeZone.getID());
    }

    /**
     * applyLocation runs on this path as well, so pending is cleared and the place is applied even
     * when the lookup fails.
     */
    @Override
    public void onFailure(Throwable throwable) {
        // Fall back to the device time zone
        LocationPickerFragment.applyLocation(this.fragment, this.place, this.result, TimeZone.getDefault().getID());
    }
}
