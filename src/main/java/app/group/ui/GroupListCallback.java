/*
 * On success, saves data.getOrCreateConsumptionSettings for the fragment's activity to
 * AppPreferences; a failure leaves any previously stored settings as they were.
 */
package app.group.ui;

import android.content.Context;

import app.data.AppPreferences;
import app.api.ApiCallback;
import com.octo.android.robospice.persistence.exception.SpiceException;

import com.fenvozo.smartlink.model.settings.SettingsArray;
import com.fenvozo.smartlink.ui.group.GroupListFragment;

public class GroupListCallback extends ApiCallback<SettingsArray> {

    public final GroupListFragment fragment;

    public GroupListCallback(GroupListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onFailure(SpiceException error) {

        // nothing to do on failure

    }

    @Override
    public void onSuccess(SettingsArray data) {
        // getActivity returns null when the fragment is detached, and both calls then receive
        // null.
        AppPreferences.saveSettings(fragment.getActivity(), data.getOrCreateConsumptionSettings(fragment.getActivity()));
    }
}
