/*
 * Intent for the Google Play services place picker, carrying the client library's Play services
 * version code as an extra.
 */
package gms.places.intent;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class PickPlaceIntent extends GmsIntent
{
    public PickPlaceIntent()
    {
        super("com.google.android.gms.location.places.ui.PICK_PLACE");
        this.intent.putExtra("gmscore_client_jar_version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }
}
