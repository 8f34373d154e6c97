package com.fenvozo.smartlink.ui.signup;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.model.device.DevicePairing;
import com.fenvozo.smartlink.model.user.UserInfo;
import com.fenvozo.smartlink.ui.group.GroupListActivity;

import java.util.Locale;

import app.ui.ConnectionActivity;

/**
 * Pairs the signed-in user's gateway: started after sign-in when the user has no gateway, and from
 * the home screen. Shows the manual entry with catch phrase (ELB), or without it (ELD); the group
 * list opens once the user is paired.
 */
public class SignUpActivity extends ConnectionActivity implements
        SignUpPairingFragment.SignUpPairingFragmentListener, SignUpDeviceFragment.SignUpDeviceFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            show(new SignUpPairingFragment());
        }
    }

    private void show(Fragment fragment) {
        Bundle args = new Bundle();
        args.putSerializable("devicePairing", new DevicePairing());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public UserInfo getUserInfo() {
        // job and business sector are asked later, by UserInfoActivity from the group list
        return new UserInfo(null, null, null, Locale.getDefault().getLanguage());
    }

    @Override
    public void showMessage(int messageRes) {
        setTitle(messageRes);
    }

    @Override
    public void onManualStepCancelled() {
        finish();
    }

    @Override
    public void onDeviceStepCancelled() {
        finish();
    }

    @Override
    public void onSignUpFinished() {
        startActivity(new Intent(this, GroupListActivity.class));
        finish();
    }
}
