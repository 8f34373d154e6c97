package com.fenvozo.smartlink.ui.replace_sensor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.utils.QRcodeScanActivity;
import ui.controls.StatefulFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.ui.TitledDialogBuilder;
import app.ui.binding.MelsaToBinding;

import java.util.regex.Pattern;

/**
 * Step 1 of Sensor replacement wizard
 *
 * @see MelsaToFragment
 */
public class MelsaToStep1Fragment extends StatefulFragment {

    // Widgets
    public MelsaToBinding binding;

    // Replace Activity
    public MelsaToActivity replaceActivity;

    // The group selected to manage by the replace manager
    public Group replaceGroup;
    // The EditTexts that compose the sensor MAC address
    public EditText[] macDigitFields = new EditText[8];
    // The scanned MAC address as a String
    public String scannedMac = null;
    // The old channel of the replaced group
    public Channel oldChannel = null;
    // The entered MAC address
    public String enteredMac = null;

    /**
     * Check if the entered MAC address exists in the calling group channels
     */
    public void checkEnteredMac() {
        // Initialize EnteredMac String
        enteredMac = new String();

        // Build the MAC address
        for (int i=0; i<8; i++) {
            // The fields are concatenated in order, so field 0 holds the most significant hex
            // digit.
            enteredMac += macDigitFields[i].getText().toString();
        }

        // This break only leaves the inner channel loop, so the outer loop keeps scanning the
        // remaining groups. A later matching channel in another group would overwrite the success
        // state with the wrong-sensor message.
        Channel foundChannel = null;

        // Cycle the groups and find the channel
        for(Group mygroup : SmartlinkApplication.instance.userGroups.getGroups())
        {
            for(Channel myChannel : mygroup.getSensorChannels())
            {
                if (myChannel.isTemperatureSensor())
                {
                    // Get the decimal address
                    String myChannelHexAddress = myChannel.getDeviceAddress();

                    if (myChannelHexAddress != null) {
                        // Compare with the entered hexadecimal MAC address converted to decimal
                        if (myChannelHexAddress.contentEquals(String.valueOf(Long.parseLong(enteredMac,16)))) {

                            // Get the channel found
                            foundChannel = myChannel;

                            // A match only counts as success when the channel belongs to the group
                            // being replaced and getReplaceable() is 1. A match in any other group
                            // shows the wrong-sensor message with that channel's label.
                            if (mygroup.getGroupId().equals(replaceGroup.getGroupId()) && myChannel.getReplaceable() == 1) {

                                // Show information and warning bar
                                binding.viewMacValidation.setVisibility(View.VISIBLE);
                                binding.identificationStatus.setText(R.string.replace_sensor_success);
                                binding.fontIndicator.setText("notification_ok_wired");
                                binding.fontIndicator.setTextColor(getResources().getColor(R.color.schneider));

                                // Hide the help section
                                binding.qrCodeInfo.setVisibility(View.INVISIBLE);

                                // Change button text
                                binding.buttonScan.setText(R.string.replace_sensor_validate);
                                binding.buttonScan.setTag(R.id.tag_replace_sensor_button, ButtonAction.CONTINUE);

                                // Disable entered MAC address digits
                                for (int i=0; i<8; i++) {
                                    macDigitFields[i].setEnabled(false);
                                }

                                // Stop checking the channels of this group
                                break;
                            }
                            else {
                                // Show information and warning bar
                                binding.viewMacValidation.setVisibility(View.VISIBLE);
                                binding.identificationStatus.setText(getString(R.string.replace_sensor_oldsensor_wrong_sensor, myChannel.getLabel()));
                                binding.fontIndicator.setText("notification_error_full_stroke");
                                binding.fontIndicator.setTextColor(getResources().getColor(R.color.status_red));

                                // Show the help section
                                binding.qrCodeInfo.setVisibility(View.VISIBLE);

                                // Change button text
                                binding.buttonScan.setText(R.string.replace_sensor_scan);
                                binding.buttonScan.setTag(R.id.tag_replace_sensor_button, ButtonAction.SCAN_QR_CODE);
                            }
                        }
                    }
                }
            }
        }

        // A match in any group, even a wrong one, leaves foundChannel set and skips this block. So
        // the not-found message only appears when no temperature channel anywhere has this
        // address.
        if (foundChannel == null)
        {
            // Show information and warning bar
            binding.viewMacValidation.setVisibility(View.VISIBLE);
            binding.identificationStatus.setText(R.string.replace_sensor_oldsensor_macaddress_error);
            binding.fontIndicator.setText("notification_error_full_stroke");
            binding.fontIndicator.setTextColor(getResources().getColor(R.color.status_red));

            // Show the help section
            binding.qrCodeInfo.setVisibility(View.VISIBLE);

            // Change button text
            binding.buttonScan.setText(R.string.replace_sensor_scan);
            binding.buttonScan.setTag(R.id.tag_replace_sensor_button, ButtonAction.SCAN_QR_CODE);
        }
    }

    /**
     * A ScanResult is only produced for this integrator's request, so other activity results are
     * ignored. fillMacDigits ignores scanned contents that are not exactly eight characters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Try to convert the result to a Scan result
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // Check if result is valid
        if (scanResult != null) {
            // Get the scanned MAC address from scan result
            scannedMac = (String)scanResult.getContents();

            // Fill the EditText fields
            fillMacDigits(scannedMac);
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        binding = MelsaToBinding.inflate(inflater, container, false);
        ConstraintLayout root = (ConstraintLayout) binding.rootView;

        // Group object
        Groups groups = SmartlinkApplication.instance.userGroups;

        /** CONTROLS INIT **/

        // Digits for MAC address entry
        macDigitFields[0] = binding.editTextCapCharacters1;
        macDigitFields[1] = binding.editTextCapCharacters2;
        macDigitFields[2] = binding.editTextCapCharacters3;
        macDigitFields[3] = binding.editTextCapCharacters4;
        macDigitFields[4] = binding.editTextCapCharacters5;
        macDigitFields[5] = binding.editTextCapCharacters6;
        macDigitFields[6] = binding.editTextCapCharacters7;
        macDigitFields[7] = binding.editTextCapCharacters8;

        // Set the focus to 4th digit
        macDigitFields[3].requestFocus();

        // Context.getColor needs API 23 (M). Below that, the focused field keeps its default
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            macDigitFields[3].setTextColor(getContext().getColor(R.color.schneider));
            macDigitFields[3].setHintTextColor(getContext().getColor(R.color.schneider));
        }

        // Fill the EditText fields with the scanned value if any
        if(scannedMac != null)
            fillMacDigits(scannedMac);

        // Initialize the local channel to be replaced
        oldChannel = null;
        // The first temperature-sensor channel of the group is taken as the sensor being replaced.
        // If the group has none, oldChannel stays null and the title line below throws a
        // NullPointerException.
        for (Channel channel : replaceGroup.getSensorChannels()) {
            // Leave if channel is a temperature sensor
            if (channel.isTemperatureSensor()) {
                // Initialize the oldChannel
                oldChannel = channel;
                break;
            }
        }

        // Set title with the old sensor label
        binding.textViewMainLabel.setText(getString(R.string.replace_sensor_oldsensor_title, oldChannel.getLabel()));

        // Set help text
        binding.qrCodeInfo.setText (Html.fromHtml(new StringBuilder()
                .append("<u>")
                .append(getString(R.string.replace_sensor_oldsensor_helpbutton))
                .append("</u>")
                .toString()));

        // Set button label tag
        binding.buttonScan.setTag(R.id.tag_replace_sensor_button, ButtonAction.SCAN_QR_CODE);

        // Button click event
        binding.buttonScan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Launch the QR code scan if user clicks on scan button
                if (binding.buttonScan.getTag(R.id.tag_replace_sensor_button) == ButtonAction.SCAN_QR_CODE) {

                    // Launch the QRcodeScanActivity to scan the QR Code and return the result to this fragment
                    IntentIntegrator integrator = IntentIntegrator.forSupportFragment(MelsaToStep1Fragment.this);
                    integrator.setCaptureActivity(QRcodeScanActivity.class);
                    integrator.setOrientationLocked(false);
                    integrator.setDesiredBarcodeFormats("QR_CODE");
                    integrator.setPrompt("");
                    integrator.setBeepEnabled(false);
                    // Start the activity
                    integrator.initiateScan();
                }
                // Switch to step 2 if the scanned MAC address is ok
                else if (binding.buttonScan.getTag(R.id.tag_replace_sensor_button) == ButtonAction.CONTINUE) {
                    // Add the fragment in the same activity
                    final MelsaToFragment myFragment = new MelsaToFragment();

                    // Set the argument values
                    Bundle args = new Bundle();
                    args.putSerializable("melsaToGroup", replaceGroup);
                    // The value passed on is the typed hex string, not the decimal device address
                    // used in the comparison.
                    args.putString("melsaToPreviousMac", enteredMac);
                    myFragment.setArguments(args);

                    // Add the fragment to this activity
                    FragmentManager myFragManager = getActivity().getSupportFragmentManager();
                    // Keep the order: replace into frame_layout, record on the back stack, then
                    // commit.
                    FragmentTransaction fragTransaction = myFragManager.beginTransaction();
                    fragTransaction.replace(R.id.frame_layout, myFragment, "ReplaceSensorStep2Fragment");
                    fragTransaction.addToBackStack(null);

                    // Commit the result
                    fragTransaction.commit();
                }
            }
        });

        // Add a custom event for each EditText object
        for (int i=0; i<8; i++) {

            // Get the EditText index, otherwise Java forbids accessing i in the following callbacks
            final int index = i;

            // Add a click listener on each EditText to set the cursor at the end of the text
            macDigitFields[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set cursor to the end of EdiText field
                    macDigitFields[index].setSelection(macDigitFields[index].getText().length());
                }
            });

            // Add a custom onFocusListener on each EditText to set the text color to the highlight color
            macDigitFields[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Update color with highlight color
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        {
                            macDigitFields[index].setTextColor(getContext().getColor(R.color.schneider));
                            macDigitFields[index].setHintTextColor(getContext().getColor(R.color.schneider));
                        }
                    }
                    else {
                        // Update color with default color
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        {
                            macDigitFields[index].setTextColor(getContext().getColor(R.color.text_default));
                            macDigitFields[index].setHintTextColor(getContext().getColor(R.color.default_disabled));
                        }
                    }

                    // Set cursor to the end of EdiText field
                    macDigitFields[index].setSelection(macDigitFields[index].getText().length());
                }
            });

            // Add a custom TextWatcher
            macDigitFields[i].addTextChangedListener(new TextWatcher() {

                // Variables are allocated once for all
                public String previousText = macDigitFields[index].getText().toString();
                public String currentText = "";

                // The field is cleared before the edit is applied, with this watcher detached so
                // the clear doesn't recurse. After that, s in onTextChanged holds only the newly
                // typed text, and the old text is kept in previousText.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Remove the callback to avoid infinite loop
                    macDigitFields[index].removeTextChangedListener(this);
                    previousText = s.toString();
                    macDigitFields[index].setText("");

                    // Re-activate the callback
                    macDigitFields[index].addTextChangedListener(this);
                }

                // Any copy of the previous text is stripped out, then the rest is trimmed and
                // upper-cased. replaceFirst treats previousText as a regex, which is harmless for
                // single hex digits.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Save the new input: should be only +1 char in s
                    currentText = s.toString().replaceFirst(previousText, "").trim().toUpperCase();
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Remove the callback to avoid infinite loop
                    macDigitFields[index].removeTextChangedListener(this);

                    // Accept a single hexadecimal digit
                    if (Pattern.matches("[0-9A-F]", currentText)) {
                        // setText runs while this watcher is detached, so the field ends up
                        // holding exactly the one accepted digit without firing the watcher again.
                        macDigitFields[index].setText(currentText);

                        // Move the focus to the next digit
                        if (index < 7)
                            macDigitFields[index+1].requestFocus();
                    }
                    else if (!currentText.isEmpty()){
                        // Restore the previous value
                        macDigitFields[index].setText(previousText);
                    }

                    // Count the filled digits
                    int filledCount = 0;
                    // Filled fields are counted fresh on every change, so the MAC check runs
                    // whenever the eighth field gets filled, whichever field was typed last.
                    for (int j=0; j<8; j++) {
                        if (macDigitFields[j].getText().length() != 0) {
                            filledCount++;
                        }
                    }

                    // Check if all digits are entered and enable/disable the QR code scan
                    if (filledCount == 8) {
                        // Close soft keyboard
                        if(index == 7) {
                            // The keyboard is only hidden when the last field completes the
                            // address. An earlier field completing it leaves the keyboard open.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            //Find the currently focused view, so we can grab the correct window token from it.
                            View view = getActivity().getCurrentFocus();
                            //Only hide the keyboard if a view currently has focus
                            if (view != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        // Check the MAC address
                        checkEnteredMac();

                    } else {
                        // Show the help section
                        binding.qrCodeInfo.setVisibility(View.VISIBLE);

                        // Hide information and warning bar
                        binding.viewMacValidation.setVisibility(View.INVISIBLE);

                        // Change button text
                        binding.buttonScan.setText(R.string.replace_sensor_scan);
                        // Any incomplete address sends the button back to scan mode, undoing a
                        // CONTINUE tag left by an earlier successful check.
                        binding.buttonScan.setTag(R.id.tag_replace_sensor_button, ButtonAction.SCAN_QR_CODE);

                    }

                    // To re-activate the callback
                    macDigitFields[index].addTextChangedListener(this);
                }
            });

            // Fieds after first field
            if (index > 0) {
                // Add onKey to delete empty previous digit on DEL event
                macDigitFields[index].setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Back is passed through so the activity still handles navigation.
                        if (KeyEvent.KEYCODE_BACK == keyCode)
                            return false;

                        // Non-DOWN actions such as key-up are consumed here, so only the key-down
                        // does any work.
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }

                        // Set cursor to the end of EdiText field
                        macDigitFields[index].setSelection(macDigitFields[index].getText().length());

                        //Event is DEL and editable field is empty
                        if (keyCode == KeyEvent.KEYCODE_DEL && macDigitFields[index].getText().length() == 0) {
                            // Focus on previous field and delete content
                            macDigitFields[index-1].requestFocus();
                            // Clearing the previous field makes DEL on an empty field behave like
                            // a backspace across field boundaries.
                            macDigitFields[index-1].setText("");
                        }

                        // Returning false lets DEL also reach the EditText itself, so a non-empty
                        // field deletes its own character.
                        return false;
                    }
                });
            }
        }

        // Add the onClick callback for qrCodeInfo
        binding.qrCodeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create the button action of the popup dialog
                DialogInterface.OnClickListener popupButtonAction = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int id)
                    {
                        // Fill the MAC address with the old channel device address
                        if (oldChannel != null) {
                            // This is the reverse of the conversion in checkEnteredMac: the
                            // decimal device address is rendered as upper-case hex, zero-padded
                            // to the eight characters fillMacDigits expects, e.g. 26 gives
                            // "0000001A".
                            fillMacDigits(String.format("%08X", Long.parseLong(oldChannel.getDeviceAddress(), 10)));
                            // The check runs even when fillMacDigits changed nothing, so it
                            // validates whatever digits are currently in the fields.
                            checkEnteredMac();
                        }
                        else {
                            binding.identificationStatus.setVisibility(View.VISIBLE);
                            binding.identificationStatus.setText("Error : MAC address not found");
                        }
                    }
                };

                // Create the help popup dialog
                TitledDialogBuilder alert = new TitledDialogBuilder(replaceActivity, null, null);
                alert.setTitleResource(R.string.replace_sensor_oldsensor_help_popup_title);
                alert.setMessageResource(R.string.replace_sensor_oldsensor_help_popup_message);
                alert.setPositiveButton(R.string.replace_sensor_help_popup_button, popupButtonAction);
                alert.create().show();
            }
        });

        /** END CONTROLS INIT **/

        return root;
    }

    @Override
    public int getDefaultValue()
    {
        // Help layout mode 1, as in the other steps.
        return 1;
    }

    @Override
    public int getStateValue()
    {
        // The state value is the help title resource of the host activity.
        return replaceActivity.getHelpTitleRes();
    }

    /**
     * Fill MAC address digits from scanned MAC
     * @param mac
     */
    public void fillMacDigits(final String mac) {
        // Fill only if valid input
        if ((mac != null) && (mac.length() == 8)) {
            // Fill each digit field
            for (int i=0; i<8; i++) {
                // Each field receives one character, which fires its TextWatcher. That in turn
                // re-validates the character, and once all eight are filled it runs
                // checkEnteredMac.
                macDigitFields[i].setText(mac.substring(i, i+1));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Validate the existence of the container activity
        try {
            // A plain cast never returns null; a wrong host throws ClassCastException, and that is
            // rethrown with a clearer message.
            replaceActivity = ((MelsaToActivity) getActivity());
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must be MelsaToActivity");
        }
    }

    // Action associated to the button
    public enum ButtonAction {SCAN_QR_CODE, CONTINUE};

    /**
     * Both onAttach overloads assign the same field, so the outcome is the same whichever one the
     * platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Validate the existence of the container activity
        try {
            replaceActivity = ((MelsaToActivity) getActivity());
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must be MelsaToActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Retrieve the group selected by the replace manager
        replaceGroup = (Group)getArguments().getSerializable("melsaToGroup");

        // Load the Smartlink data model
        replaceActivity.loadGroups();
    }
}
