/*
 * Manual pairing screen where the user types the last two MAC fields and a catch phrase, then
 * submits them through the fragment's own PairingController. All six MAC fields are prefilled from
 * string resources, and only field five, field six and the catch phrase have watchers. Each
 * watcher upper-cases its text and calls refreshNextButton, which mirrors isFormComplete onto the
 * Next button. Both the Next button and the keyboard's Done action submit through
 * submitManualEntry. The hosting activity must implement SignUpPairingFragmentListener, which
 * onAttach stores and onDetach clears.
 */
package com.fenvozo.smartlink.ui.signup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

public class SignUpPairingFragment extends BaseFragment implements PairingController.PairingControllerListener {

    public static final int ZERO = 0;

    public interface SignUpPairingFragmentListener extends UserInfoCallback {
        void onSignUpFinished();
        void onManualStepCancelled();
    }

    public SignUpPairingFragmentListener listener;
    public DevicePairing devicePairing;
    public EditText macAddress1;
    public EditText macAddress2;
    public EditText macAddress3;
    public EditText macAddress4;
    public EditText macAddress5;
    public EditText macAddress6;
    public EditText catchPhrase;
    public Button nextButton;
    /**
     * Created along with the fragment, so the controller, with its retry count, lives as long as
     * this instance.
     */
    public PairingController presenter = new PairingController(this);

    public SignUpPairingFragment() {
    }

    @Override
    public void onStepCancelled() {
        listener.onManualStepCancelled();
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
        nextButton.setEnabled(true);
    }

    @Override
    public SpiceManager getRequestManager() {
        return getRequestExecutor();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity without the listener interface fails at attach time rather than at the first
        // callback.
        if (activity instanceof SignUpPairingFragmentListener) {
            this.listener = (SignUpPairingFragmentListener) activity;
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
        devicePairing = (DevicePairing) args.getSerializable("devicePairing");

        final View view = inflater.inflate(R.layout.sign_up_step3_manual_entry_fragment, container,
                false);

        macAddress1 = view.findViewById(R.id.mac_address_1);
        macAddress1.setText(R.string.mac_address_1);
        macAddress2 = view.findViewById(R.id.mac_address_2);
        macAddress2.setText(R.string.mac_address_2);
        macAddress3 = view.findViewById(R.id.mac_address_3);
        macAddress3.setText(R.string.mac_address_3);
        macAddress4 = view.findViewById(R.id.mac_address_4);
        // Uses mac_address_4 here, where the device-entry screen uses mac_address_4_eld for the
        // same field.
        macAddress4.setText(R.string.mac_address_4);
        macAddress5 = view.findViewById(R.id.mac_address_5);
        macAddress5.setText(R.string.mac_address_5);
        macAddress6 = view.findViewById(R.id.mac_address_6);
        macAddress6.setText(R.string.mac_address_6);
        catchPhrase = view.findViewById(R.id.catch_phrase);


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
                refreshNextButton(SignUpPairingFragment.this);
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

        macAddress6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike on the device-entry screen, a full field six moves focus on to the catch
                // phrase instead of closing the keyboard.
                if (macAddress6.getText().length() == 2) {
                    catchPhrase.requestFocus();
                }
                refreshNextButton(SignUpPairingFragment.this);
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

        // Delete on an empty field six removes the last character of field five and puts the
        // cursor at its end, e.g. "A3" becomes "A". Math.max keeps substring valid when field five
        // is empty too.
        macAddress6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

        catchPhrase.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the form is complete. Returning true consumes the action
                // even when the form is incomplete, so no default Done handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isFormComplete()) {
                        submitManualEntry(SignUpPairingFragment.this);
                    }
                    return true;
                }
                return false;
            }
        });

        catchPhrase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                refreshNextButton(SignUpPairingFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                // The cursor goes to the end of the whole phrase, since it can be longer than one
                // character. The setText call runs this watcher once more, and that pass stops
                // because the text is already upper case.
                if (!currentText.equals(currentText.toUpperCase())) {
                    currentText = currentText.toUpperCase();
                    catchPhrase.setText(currentText);
                    catchPhrase.setSelection(catchPhrase.getText().length());
                }
            }
        });



        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                submitManualEntry(SignUpPairingFragment.this);
            }
        });
        // Starts disabled; refreshNextButton turns it on once the form is complete.
        nextButton.setEnabled(false);



        View helpBtn = view.findViewById(R.id.help_button);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager =
                        SignUpPairingFragment.this.getParentFragmentManager();
                new PairingHelpDialog().show(fragmentManager, "help_manuel_elb");
            }
        });



        return view;
    }

    /**
     * Recomputed on each change to field five, field six or the catch phrase.
     */
    public static void refreshNextButton(SignUpPairingFragment fragment) {
        boolean formComplete = fragment.isFormComplete();
        fragment.nextButton.setEnabled(formComplete);
    }

    /**
     * Static so the button and the Done action share one path. Next is disabled first to block
     * repeat submits, then the activity's user info is copied into the controller, the MAC fields
     * are joined, and the pairing is submitted with the typed catch phrase.
     */
    public static void submitManualEntry(SignUpPairingFragment fragment) {
        fragment.nextButton.setEnabled(false);

        fragment.presenter.userInfo = fragment.listener.getUserInfo();

        StringBuilder builder = new StringBuilder();
        // Fields 1 to 5 go through EditTextUtil.appendText, whose output decides any separators;
        // field 6 is appended exactly as typed.
        EditTextUtil.appendText(fragment.macAddress1, builder);
        EditTextUtil.appendText(fragment.macAddress2, builder);
        EditTextUtil.appendText(fragment.macAddress3, builder);
        EditTextUtil.appendText(fragment.macAddress4, builder);
        EditTextUtil.appendText(fragment.macAddress5, builder);
        String macAddress = builder.append(fragment.macAddress6.getText().toString()).toString();

        fragment.presenter.submitPairing(fragment.devicePairing, macAddress,
                fragment.catchPhrase.getText().toString());
    }

    /**
     * True when fields five and six hold exactly two characters and the catch phrase at least one;
     * fields one to four are not checked. E.g. "4F", "0A", "K" passes, while "4F", "0", "K" fails.
     */
    public final boolean isFormComplete() {
        return macAddress5.getText().length() == 2
                && macAddress6.getText().length() == 2
                && catchPhrase.getText().length() >= 1;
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
        getTracker().trackScreen(R.string.screen_sign_up_step_3_manual);
    }

}
