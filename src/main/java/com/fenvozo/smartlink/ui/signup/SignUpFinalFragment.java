/*
 * Pairing screen that reads the MAC and a code from a QR scan and submits them through its own
 * PairingController. The scan button starts a ZXing scan in QRcodeScanActivity. onActivityResult
 * parses the returned text either as an http URL with MAC and WISERCODE query parameters or as
 * "mac;code", then calls submitPairing. The manual button passes control to the activity's
 * onManualEntryRequested. The hosting activity must implement SignUpFinalFragmentListener, which
 * onAttach stores and onDetach clears.
 */
package com.fenvozo.smartlink.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.device.DevicePairing;

import app.ui.BaseFragment;
import app.api.SpiceManager;
import app.ui.helper.UserInfoCallback;
import com.fenvozo.smartlink.utils.QRcodeScanActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import strings.StringUtils;

public class SignUpFinalFragment extends BaseFragment implements PairingController.PairingControllerListener {

    public SignUpFinalFragmentListener listener;
    public DevicePairing devicePairing;
    public Button scanButton;
    public PairingController presenter = new PairingController(this);

    /**
     * The pair parsed from a scan; wiserCode goes to the controller as the catch phrase. In the
     * URL form, either field is null when its query parameter is missing.
     */
    public static class ScanResult {
        public static final int ZERO = 0;
        public final String mac;
        public final String wiserCode;

        public ScanResult(String mac, String wiserCode) {
            this.mac = mac;
            this.wiserCode = wiserCode;
        }
    }

    public SignUpFinalFragment() {
    }

    @Override
    public void onStepCancelled() {
        listener.onScanStepCancelled();
    }

    @Override
    public void onSignUpFinished() {
        listener.onSignUpFinished();
    }

    @Override
    public void enableSubmit() {
        // After a scan is submitted, this is the only path here that re-enables the scan button.
        scanButton.setEnabled(true);
    }

    @Override
    public SpiceManager getRequestManager() {
        return getRequestExecutor();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SignUpFinalFragmentListener) {
            this.listener = (SignUpFinalFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement SignUpStep3ScanFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener.showMessage(R.string.sign_up_step3_title);


        devicePairing = (DevicePairing) getArguments().getSerializable("devicePairing");

        View scanView = inflater.inflate(R.layout.sign_up_step3_scan_fragment, container, false);

        scanButton = scanView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled while a scan is in progress
                scanButton.setEnabled(false);

                // forSupportFragment sends the scan result back to this fragment's
                // onActivityResult; only QR codes are decoded, and the beep is off.
                IntentIntegrator scanRequest = IntentIntegrator.forSupportFragment(SignUpFinalFragment.this);
                scanRequest.setCaptureActivity(QRcodeScanActivity.class);
                scanRequest.setOrientationLocked(false);
                scanRequest.setDesiredBarcodeFormats("QR_CODE");
                scanRequest.setPrompt(getResources().getString(R.string.sign_up_step3_scan_title));
                scanRequest.setBeepEnabled(false);
                scanRequest.initiateScan();
            }
        });

        View manualButton = scanView.findViewById(R.id.manual_button);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onManualEntryRequested();
            }
        });

        return scanView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enables the scan button after return from the scan activity, unless a pairing request was sent
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null IntentResult means the result did not come from this scan; null contents means
        // the scan was cancelled. In both cases the code only re-enables the button.
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                final ScanResult scanResult;
                // URL form: MAC=00-1A-2B-3C-4D-5E yields "001A2B3C4D5E". A MAC that is blank,
                // missing or has no dashes is passed through unchanged.
                if (contents.startsWith("http")) {
                    Uri scanUri = Uri.parse(contents);
                    String mac = scanUri.getQueryParameter("MAC");
                    if (!StringUtils.isBlank(mac) && mac.indexOf('-') != -1) {
                        // Copies each non-dash character forward, with j counting the characters
                        // kept, so new String(charsMacClean, 0, j) drops the unused tail.
                        char[] charsMac = mac.toCharArray();
                        char[] charsMacClean = new char[charsMac.length];
                        int j = 0;
                        for (int i = 0; i < charsMac.length; i++) {
                            if (charsMac[i] != '-') {
                                charsMacClean[j] = charsMac[i];
                                j++;
                            }
                        }
                        mac = new String(charsMacClean, 0, j);
                    }

                    String wiserCode = scanUri.getQueryParameter("WISERCODE");
                    scanResult = new ScanResult(mac, wiserCode);
                } else if (contents.contains(";")) {
                    int index = contents.indexOf(";");
                    String mac = contents.substring(0, index).trim();
                    String wiserCode = contents.substring(index + 1).trim();
                    scanResult = new ScanResult(mac, wiserCode);
                } else {
                    // Text with neither the http prefix nor a semicolon is rejected.
                    scanResult = null;
                }

                if (scanResult != null) {
                    // Returns without re-enabling the button while the request is in flight; the
                    // controller's error paths re-enable it through enableSubmit.
                    presenter.userInfo = listener.getUserInfo();
                    this.presenter.submitPairing(this.devicePairing, scanResult.mac, scanResult.wiserCode);
                    return;
                } else {
                    // showError already re-enables the button through enableSubmit, and the line
                    // after this block enables it once more.
                    this.presenter.showError(R.string.sign_up_error_default);
                }
            }
        }

        scanButton.setEnabled(true);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().trackScreen(R.string.screen_sign_up_step_3_qr_code);
    }

    public interface SignUpFinalFragmentListener extends UserInfoCallback {
        void onSignUpFinished();
        void onManualEntryRequested();
        void onScanStepCancelled();
    }
}
