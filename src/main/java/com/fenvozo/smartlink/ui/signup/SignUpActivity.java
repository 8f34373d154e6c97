package com.fenvozo.smartlink.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.device.DevicePairing;
import com.fenvozo.smartlink.model.user.UserInfo;
import com.fenvozo.smartlink.ui.group.GroupListActivity;

import java.util.Locale;

import app.ui.ConnectionActivity;
import app.ui.helper.PairingHelpDialog;

/**
 * Pairs the signed-in user's gateway: started after sign-in when the user has no gateway, and from
 * the home screen. The user first chooses the gateway: ELB is paired by its QR code, or by the manual
 * entry with catch phrase; ELD by the manual entry without it. The group list opens once the user
 * is paired.
 */
public class SignUpActivity extends ConnectionActivity implements SignUpFinalFragment.SignUpFinalFragmentListener,
        SignUpPairingFragment.SignUpPairingFragmentListener, SignUpDeviceFragment.SignUpDeviceFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_gateway_choice);
        // After a recreation the fragment manager restores the current step, so the gateway choice
        // stays hidden.
        if (getSupportFragmentManager().findFragmentById(R.id.sign_up_step) != null) {
            findViewById(R.id.gateway_choice).setVisibility(View.GONE);
        }
        // ELB starts with the QR step and ELD with the device step.
        findViewById(R.id.choice_elb).setOnClickListener(v -> show(new SignUpFinalFragment()));
        findViewById(R.id.choice_eld).setOnClickListener(v -> show(new SignUpDeviceFragment()));
        findViewById(R.id.choice_elb_help).setOnClickListener(
                v -> new PairingHelpDialog().show(getSupportFragmentManager(), "help_slelb"));
        findViewById(R.id.choice_eld_help).setOnClickListener(
                v -> new PairingHelpDialog().show(getSupportFragmentManager(), "help_sleld"));
    }

    /**
     * Each step starts with a new, empty DevicePairing under "devicePairing". The step replaces
     * the previous one and is not added to the back stack.
     */
    private void show(Fragment fragment) {
        Bundle args = new Bundle();
        args.putSerializable("devicePairing", new DevicePairing());
        fragment.setArguments(args);
        findViewById(R.id.gateway_choice).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.sign_up_step, fragment).commit();
    }

    @Override
    public UserInfo getUserInfo() {
        // job and business sector are asked later, by UserInfoActivity from the group list
        return new UserInfo(null, null, null, Locale.getDefault().getLanguage());
    }

    @Override
    public void showMessage(int messageRes) {
        // Step messages are shown as the activity title.
        setTitle(messageRes);
    }

    @Override
    public void onManualEntryRequested() {
        // The manual step gets a new DevicePairing, so nothing from the QR step is carried over.
        show(new SignUpPairingFragment());
    }

    @Override
    public void onScanStepCancelled() {
        // Cancelling any step closes the activity instead of returning to the gateway choice.
        finish();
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
        // Finished so that back from the group list does not return to pairing.
        startActivity(new Intent(this, GroupListActivity.class));
        finish();
    }
}
