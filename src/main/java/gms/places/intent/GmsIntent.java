/*
 * Wraps an Intent for the given action, limited to the Google Play services package.
 */
package gms.places.intent;

import android.content.Intent;

public class GmsIntent
{
    public final Intent intent;

    public GmsIntent(String action)
    {
        this.intent = new Intent(action);
        this.intent.setPackage("com.google.android.gms");
    }

}
