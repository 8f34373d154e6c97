/*
 * Receives the settings array fetched for the login activity and stores the consumption settings
 * taken from it in the app preferences. A failed request changes nothing.
 */
package auth;

import android.content.Context;

import com.fenvozo.smartlink.auth.WcsLoginActivity;
import com.fenvozo.smartlink.model.settings.SettingsArray;

import app.api.ApiCallback;
import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class SettingsCallback extends ApiCallback {

    /** Reference to owning WcsLoginActivity */
    public final WcsLoginActivity activity;

    public SettingsCallback(final WcsLoginActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(final SpiceException apiError) {
        // Failures are ignored
    }

    @Override
    public void onSuccess(final Object content) {
        // Create the local settings and save them
        final SettingsArray array = (SettingsArray) content;
        AppPreferences.saveSettings(activity, array.getOrCreateConsumptionSettings(activity));
    }
}
