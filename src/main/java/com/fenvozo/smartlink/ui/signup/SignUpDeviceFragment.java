/*
 * Manual pairing screen where the first four MAC fields are prefilled from string resources and
 * only fields five and six are watched as the user types. The catch-phrase field is hidden, and
 * the fragment serves as the PairingControllerListener for its own PairingController. The hosting
 * activity must implement SignUpDeviceFragmentListener; onAttach stores it and onDetach clears it.
 * Both watched fields upper-case their text, handle focus and the keyboard when full, and call
 * refreshSubmitButton. Next joins all six fields and submits them with a null catch phrase.
 */
package com.fenvozo.smartlink.ui.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.device.DevicePairing;

import app.ui.BaseFragment;
import app.api.SpiceManager;
import app.ui.helper.EditTextUtil;
import app.ui.helper.PairingHelpDialog;
import app.ui.helper.UserInfoCallback;

public class SignUpDeviceFragment extends BaseFragment implements PairingController.PairingControllerListener {

    public interface SignUpDeviceFragmentListener extends UserInfoCallback {
        void onSignUpFinished();
        void onDeviceStepCancelled();
    }

    /**
     * Set in onAttach and null after onDetach; the callbacks that use it assume the fragment is
     * attached.
     */
    public SignUpDeviceFragmentListener listener;
    public DevicePairing devicePairing;
    public EditText macAddress1;
    public EditText macAddress2;
    public EditText macAddress3;
    public EditText macAddress4;
    public EditText macAddress5;
    public EditText macAddress6;
    public Button nextButton;
    /**
     * Created along with the fragment, so the controller, with its retry count, lives as long as
     * this instance.
     */
    public PairingController presenter = new PairingController(this);

    public SignUpDeviceFragment() {
    }

    @Override
    public void onStepCancelled() {
        listener.onDeviceStepCancelled();
    }

    @Override
    public void onSignUpFinished() {
        listener.onSignUpFinished();
    }

    /**
     * The controller calls this after every error dialog, and the force-creation dialog's No
     * button calls it too.
     */
    @Override
    public void enableSubmit() {
        this.nextButton.setEnabled(true);
    }

    /**
     * Hands the controller BaseFragment's request executor.
     */
    @Override
    public SpiceManager getRequestManager() {
        return getRequestExecutor();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity without the listener interface fails at attach time rather than at the first
        // callback.
        if (activity instanceof SignUpDeviceFragmentListener) {
            this.listener = (SignUpDeviceFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement SignUpStep3ManualEntryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        listener.showMessage(R.string.sign_up_step3_title);

        Bundle args = getArguments();
        // The arguments must hold a DevicePairing under "devicePairing"; with no arguments bundle
        // this line throws NullPointerException.
        this.devicePairing = (DevicePairing) args.getSerializable("devicePairing");

        final View view = inflater.inflate(R.layout.sign_up_step3_manual_entry_fragment, container,
                false);

        TextView textEnterMac = view.findViewById(R.id.text_enter_mac);
        textEnterMac.setText(R.string.sign_up_step3_manual_mac_address_sleld);

        this.macAddress1 = view.findViewById(R.id.mac_address_1);
        macAddress1.setText(R.string.mac_address_1);
        this.macAddress2 = view.findViewById(R.id.mac_address_2);
        macAddress2.setText(R.string.mac_address_2);
        this.macAddress3 = view.findViewById(R.id.mac_address_3);
        macAddress3.setText(R.string.mac_address_3);
        this.macAddress4 = view.findViewById(R.id.mac_address_4);
        macAddress4.setText(R.string.mac_address_4_eld);
        this.macAddress5 = view.findViewById(R.id.mac_address_5);
        macAddress5.setText(R.string.mac_address_5);
        this.macAddress6 = view.findViewById(R.id.mac_address_6);
        macAddress6.setText(R.string.mac_address_6);

        EditText catchPhrase = view.findViewById(R.id.catch_phrase);
        // Hidden because this screen submits without a catch phrase.
        catchPhrase.setVisibility(View.GONE);

        TextView description = view.findViewById(R.id.description_manuel);
        description.setText(R.string.sign_up_step3_manual_sleld);

        this.nextButton = view.findViewById(R.id.next_button);
        nextButton.setText(R.string.sign_up_step3_manual_button_sleld);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot send a second request; the controller
                // turns it back on through enableSubmit after an error.
                nextButton.setEnabled(false);

                presenter.userInfo = listener.getUserInfo();

                // Fields 1 to 5 go through EditTextUtil.appendText, whose output decides any
                // separators; field 6 is appended exactly as typed.
                StringBuilder builder = new StringBuilder();
                EditTextUtil.appendText(macAddress1, builder);
                EditTextUtil.appendText(macAddress2, builder);
                EditTextUtil.appendText(macAddress3, builder);
                EditTextUtil.appendText(macAddress4, builder);
                EditTextUtil.appendText(macAddress5, builder);
                String macAddress = builder.append(macAddress6.getText().toString()).toString();

                presenter.submitPairing(devicePairing, macAddress, null);

            }
        });

        macAddress5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching two characters moves focus on to field six; the button state is
                // recomputed on every change.
                if (macAddress5.getText().length() == 2) {
                    macAddress6.requestFocus();
                }
                refreshSubmitButton(SignUpDeviceFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                // setText calls this watcher again, and the second pass finds the text already
                // upper case and stops. A single character gets its cursor placed after it.
                if (!currentText.equals(currentText.toUpperCase())) {
                    currentText = currentText.toUpperCase();
                    macAddress5.setText(currentText);

                    if (macAddress5.getText().length() == 1) {
                        macAddress5.setSelection(1);
                    }
                }
            }
        });

        View pairingHelp = view.findViewById(R.id.help_button);
        pairingHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager =
                        SignUpDeviceFragment.this.getParentFragmentManager();
                new PairingHelpDialog().show(fragmentManager, "help_manuel_eld");
            }
        });

        macAddress6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A full field six closes the keyboard rather than moving focus, because it is the
                // last input on this screen.
                if (macAddress6.getText().length() == 2) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                refreshSubmitButton(SignUpDeviceFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                if (!currentText.equals(currentText.toUpperCase())) {
                    currentText = currentText.toUpperCase();
                    macAddress6.setText(currentText);

                    if (macAddress6.getText().length() == 1) {
                        macAddress6.setSelection(1);
                    }
                }
            }
        });

        macAddress6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete on an empty field six removes the last character of field five and puts
                // the cursor at its end, e.g. "A3" becomes "A". Returning true consumes the key.
                // Math.max keeps substring valid when field five is empty as well.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (macAddress6.getText().toString().isEmpty()) {
                        String text = macAddress5.getText().toString();
                        macAddress5.setText(text.substring(0, Math.max(0, text.length() - 1)));
                        macAddress5.requestFocus();
                        macAddress5.setSelection(macAddress5.getText().length());
                        return true;
                    }
                }
                return false;
            }
        });

        // Starts disabled; only the watchers on fields five and six turn it on.
        this.nextButton.setEnabled(false);
        return view;
    }

    /**
     * Enabled exactly when fields five and six both hold two characters, e.g. "4F" and "0A". The
     * content is not checked for hex digits.
     */
    public static void refreshSubmitButton(SignUpDeviceFragment instance) {

        boolean isSubmitActive = true;
        if (instance.macAddress5.getText().length() != 2
                || instance.macAddress6.getText().length() != 2) {
            isSubmitActive = false;
        }

        if (isSubmitActive) {
            instance.nextButton.setEnabled(true);
        } else {
            instance.nextButton.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching; any code that uses listener after this point sees null.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning to this screen is tracked again.
        getTracker().trackScreen(R.string.screen_sign_up_step_3_manual);
    }

}
