/*
 * Handles the terms-and-conditions request for the group list fragment. On success it stores the
 * value 2 through AppPreferences.setMockTcVersion; on failure it shows a long toast on the
 * fragment's activity.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditions;

import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.ApiCallback;

public class TermsAndConditionsCallback extends ApiCallback {

    public final GroupListFragment fragment;

    public TermsAndConditionsCallback(GroupListFragment groupListFragment, Context context) {
        super(context);
        this.fragment = groupListFragment;
    }

    @Override
    public void onSuccess(Object response) {
        TermsAndConditions termsAndConditions = (TermsAndConditions) response;
        // The fragment's listener is cast to Context, so it must be a Context here or a
        // ClassCastException follows.
        AppPreferences.setMockTcVersion((Context) fragment.listener, 2);
    }

    @Override
    public void onFailure(SpiceException apiError) {
        // getActivity is read when the callback fires, so the fragment must still be attached for
        // the toast to have a context.
        Toast.makeText(fragment.getActivity(),
                R.string.settings_account_update_failure,
                Toast.LENGTH_LONG).show();
    }

}
