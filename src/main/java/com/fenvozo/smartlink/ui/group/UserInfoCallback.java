/*
 * Handles the user-info response for the group list: it saves the user, marks the static account
 * check as done, and opens UserInfoActivity unless the user's job is the business-owner key. The
 * fragment is reached through callbacks, and it must be attached because its activity is used for
 * both saving and launching.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.model.user.JobEnum;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.ui.signup.UserInfoActivity;

import app.data.AppPreferences;
import strings.StringUtils;

import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.ApiCallback;

public class UserInfoCallback extends ApiCallback {

    public final GroupListFragment.GroupListCallbacks callbacks;

    public UserInfoCallback(GroupListFragment.GroupListCallbacks callbacks, Context context) {
        super(context);
        this.callbacks = callbacks;
    }

    @Override
    public void onSuccess(Object response) {

        User user = (User) response;
        AppPreferences.saveUser(callbacks.fragment.getActivity(), user);

        // Static flag shared with GroupListFragment. It is set only on success, so a failed
        // request leaves it unchanged.
        GroupListFragment.accountCheckDone = true;

        // The null test comes first, so the equals call never runs on a null job. An empty job or
        // any other job opens the form.
        if (user.getJob() == null ||
                StringUtils.isEmpty(user.getJob()) ||
                !user.getJob().equals(JobEnum.BUSINESS_OWNER.wsKey)) {
            Fragment fragment = callbacks.fragment;
            Bundle bundle = new Bundle();
            bundle.putSerializable("USER_INFO", user);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setClass(fragment.getActivity(), UserInfoActivity.class);
            intent.putExtras(bundle);
            // Request code 1 returns the result to callbacks.fragment's onActivityResult, with the
            // user under "USER_INFO".
            fragment.startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onFailure(SpiceException apiError) {
        // userinfo failed, nothing to do
    }
}
