/*
 * Lets the user pick a place on the Places autocomplete screen and turns it into stored location
 * details. openAutocomplete launches that screen and sets pending. onActivityResult geocodes the
 * chosen place ID through GeocodingCallback, which looks up the time zone and hands off to
 * TimeZoneCallback, which calls applyLocation. applyLocation fills the seven string fields, clears
 * pending and posts onLocationUpdated to the UI thread. Each path that ends the flow clears
 * pending, and the fields survive recreation through the saved-state bundle.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.GeocodingResult;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.ServerSettings;

import java.util.Locale;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Opens the place autocomplete, geocodes the selected place and keeps its
 * location details.
 */
public class LocationPickerFragment extends BaseFragment {

    /**
     * onActivityResult uses this code to recognise the launch made in openAutocomplete; a result
     * carrying any other code clears pending.
     */
    private static final int REQUEST_CODE = 565;
    public static final String TAG = LocationPickerFragment.class.getSimpleName();

    /**
     * True from launch until the flow ends: a cancelled or foreign result, an empty or failed
     * geocoding, or applyLocation. While it is true, openAutocomplete returns at once. It is not
     * saved in the bundle, so it starts false after recreation.
     */
    public boolean pending = false;

    /**
     * Every location field stays null until a place is applied or restored. Latitude and longitude
     * hold Double.toString text, so 52.5 becomes "52.5".
     */
    public String latitude;
    public String longitude;
    public String address;
    public String postalCode;
    public String city;
    public String country;
    public String timeZoneId;
    public AutocompleteFilter filter;

    /** Bundle keys for saved state */
    public final static String KEY_LATITUDE = "com.fenvozo.smartlink.ui.common.KEY_LATITUDE";
    public final static String KEY_LONGITUDE = "com.fenvozo.smartlink.ui.common.KEY_LONGITUDE";
    public final static String KEY_ADDRESS = "com.fenvozo.smartlink.ui.common.KEY_ADDRESS";
    public final static String KEY_POSTAL_CODE = "com.fenvozo.smartlink.ui.common.KEY_POSTAL_CODE";
    public final static String KEY_CITY = "com.fenvozo.smartlink.ui.common.KEY_CITY";
    public final static String KEY_COUNTRY = "com.fenvozo.smartlink.ui.common.KEY_COUNTRY";
    public final static String KEY_TIME_ZONE_ID = "com.fenvozo.smartlink.ui.common.KEY_TIME_ZONE_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // used as a filter by the autocomplete intent
        this.filter = new AutocompleteFilter.Builder()
                .setTypeFilter(7).build();
    }

    /**
     * A non-null address is passed as the "initial_query" extra to prefill the search, and null
     * opens an empty search.
     */
    public void openAutocomplete(String address) {
        // one instance is sufficient
        if (this.pending) {
            return;
        }
        try {
            // Keeps the catch clause below valid
            if (false) {
                throw (GooglePlayServicesRepairableException) null;
            }
            if (false) {
                throw (GooglePlayServicesNotAvailableException) null;
            }
            // pending is set before the intent is built so that the catch block can reset it if
            // building fails.
            this.pending = true;
            Intent intent = new PlaceAutocomplete.IntentBuilder(2)
                    .setFilter(this.filter)
                    .build(getActivity());
            if (address != null) {
                intent.putExtra("initial_query", address);
            }
            this.startActivityForResult(intent, REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // Google Play Services is missing or outdated; offer a fix if the
            // user can resolve it
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // A status of 0 is the library's success code, so the error dialog is shown only when
            // Play Services is unavailable and the user can resolve the problem.
            int status = availability.isGooglePlayServicesAvailable(getActivity());
            if (status != 0 && availability.isUserResolvableError(status)) {
                availability.getErrorDialog(getActivity(), status, 9000).show();
            }
            // Clearing pending lets a later call try again once the user has dealt with the
            // dialog.
            this.pending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // retrieve the data by taking results from the places activity
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Reads the place the user selected from the result intent.
            Place place = PlaceAutocomplete.getPlace(getActivity(), data);
            // A new GeoApiContext is built for each result, with its request handler aimed at the
            // server URL from ServerSettings and with the key from resources. GeocodingCallback
            // receives it so the time zone lookup reuses the same context.
            final GeoApiContext apiContext = new GeoApiContext.Builder(new GeoServerRequestHandler(ServerSettings.get(getActivity(), ServerSettings.GEO_API_URL)))
                    .apiKey(getResources().getString(R.string.geo_api_key))
                    .build();
            // Geocodes by place ID in the device locale's language, so Locale "de_DE" sends
            // "de_DE". The request runs asynchronously, and GeocodingCallback receives its result.
            GeocodingApi.newRequest(apiContext)
                    .place(place.getId())
                    .language(Locale.getDefault().toString())
                    .setCallback(new GeocodingCallback(this, apiContext, place));
        } else {
            // On a cancellation or any other request code, clearing pending reopens the picker.
            this.pending = false;
        }
    }

    /**
     * Called from TimeZoneCallback on both success and failure, possibly off the UI thread. Every
     * field is written before pending is cleared and before the update is posted, so the hook sees
     * a complete set.
     */
    public static void applyLocation(LocationPickerFragment fragment, Place place, GeocodingResult result, String timeZoneId) {
        fragment.latitude = Double.toString(result.geometry.location.lat);
        fragment.longitude = Double.toString(result.geometry.location.lng);
        fragment.address = result.formattedAddress;
        fragment.postalCode = fragment.findComponent(result, AddressComponentType.POSTAL_CODE);
        fragment.city = fragment.findComponent(result, AddressComponentType.LOCALITY);
        fragment.country = fragment.findComponent(result, AddressComponentType.COUNTRY);
        fragment.timeZoneId = timeZoneId;
        fragment.pending = false;
        // A detached fragment has no activity, so the fields are still stored but
        // onLocationUpdated is not posted.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new LocationUpdateRunnable(fragment));
        }
    }

    /**
     * Runs after applyLocation on the UI thread and after a state restore. It is empty here.
     */
    public void onLocationUpdated() {}

    /**
     * Returns the shortName of the first component, in result order, whose types contain the given
     * type. A null type matches a null entry, and null is returned when nothing matches. For
     * example, a component typed [LOCALITY, POLITICAL] with shortName "Berlin" makes city
     * "Berlin".
     */
    public final String findComponent(GeocodingResult result, AddressComponentType type) {
        for (AddressComponent component : result.addressComponents) {
            AddressComponentType[] types = component.types;
            if (types != null) {
                for (AddressComponentType componentType : types) {
                    if (type == null ? componentType == null : type.equals(componentType)) {
                        return component.shortName;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current values
        outState.putString(KEY_LATITUDE, latitude);
        outState.putString(KEY_LONGITUDE, longitude);
        outState.putString(KEY_ADDRESS, address);
        outState.putString(KEY_POSTAL_CODE, postalCode);
        outState.putString(KEY_CITY, city);
        outState.putString(KEY_COUNTRY, country);
        outState.putString(KEY_TIME_ZONE_ID, timeZoneId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore old values
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getString(KEY_LATITUDE);
            longitude = savedInstanceState.getString(KEY_LONGITUDE);
            address = savedInstanceState.getString(KEY_ADDRESS);
            postalCode = savedInstanceState.getString(KEY_POSTAL_CODE);
            city = savedInstanceState.getString(KEY_CITY);
            country = savedInstanceState.getString(KEY_COUNTRY);
            timeZoneId = savedInstanceState.getString(KEY_TIME_ZONE_ID);

            onLocationUpdated();
        }
    }
}
