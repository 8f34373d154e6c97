/*
 * Callback for a request with no response body that refreshes the group detail fragment after
 * failure and success alike, so the screen is redrawn whatever the outcome; the error itself is
 * not reported here.
 */
package app.group.ui;

import android.content.Context;

import app.api.ApiCallback;
import com.octo.android.robospice.persistence.exception.SpiceException;

import com.fenvozo.smartlink.ui.group.GroupDetailFragment;

public class GroupDetailCallback extends ApiCallback<Void> {

    public final GroupDetailFragment fragment;

    public GroupDetailCallback(GroupDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onFailure(SpiceException error) {
        fragment.refreshData();
    }

    @Override
    public void onSuccess(Void no_data) {
        fragment.refreshData();
    }
}
