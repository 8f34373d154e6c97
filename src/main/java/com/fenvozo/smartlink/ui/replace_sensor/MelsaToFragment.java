/*
 * Lets the user enter the eight-digit hexadecimal address of a replacement sensor, one digit per
 * field or all at once from a QR scan, and checks it before moving on. onAttach stores the host
 * activity, and onCreate reads the group and the previous address from the arguments. onCreateView
 * wires every field to a watcher that validates the address once all eight fields are filled. The
 * scan button's tag holds the current SensorAction: SCAN_QR_CODE launches the scanner, and
 * CONTINUE opens EliwellSearchFragment with the replaced channel, the group and the new address. A
 * rejected or incomplete entry resets the tag to SCAN_QR_CODE.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.melsato.carousel.EliwellSearchFragment;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.utils.QRcodeScanActivity;
import ui.controls.StatefulFragment;
import app.ui.binding.MelsaToBinding;
import app.ui.TitledDialogBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.regex.Pattern;

public class MelsaToFragment extends StatefulFragment {
    public MelsaToActivity activity;
    /**
     * Field i holds the i-th digit of the address, and getNewMac concatenates the fields in index
     * order, so the array order is the digit order.
     */
    public EditText[] codeFields = new EditText[8];
    public Group group;
    /**
     * Hexadecimal address of the sensor being replaced, read from the arguments in onCreate. It is
     * compared with the entered address as a string and parsed in base 16 when continuing, so it
     * must be set before the fields fill up.
     */
    public String previousMac = null;
    public MelsaToBinding binding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an eight-character scan result is used, spread one character per field. Each
        // setText goes through that field's watcher, so scanned characters pass the same checks as
        // typed ones, and the full-address check runs once all eight are filled. A result of any
        // other length is ignored.
        IntentResult parseResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (parseResult != null) {
            String contents = parseResult.getContents();
            if (contents != null && contents.length() == 8) {
                for (int i = 0; i < 8; i = i + 1) {
                    codeFields[i].setText(contents.substring(i, i + 1));
                }
            }
        }
    }

    @Override public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup,
        Bundle bundle) {
        this.binding = MelsaToBinding.inflate(layoutInflater, viewGroup, false);
        ConstraintLayout root = this.binding.rootView;
        Groups userGroups = SmartlinkApplication.instance.userGroups;
        this.binding.textViewMainLabel.setText(R.string.replace_sensor_newsensor_title);
        this.binding.qrCodeInfo.setText(Html.fromHtml(
            "<u>" + getString(R.string.replace_sensor_newsensor_helpbutton) + "</u>"));
        codeFields[0] = this.binding.editTextCapCharacters1;
        codeFields[1] = this.binding.editTextCapCharacters2;
        codeFields[2] = this.binding.editTextCapCharacters3;
        codeFields[3] = this.binding.editTextCapCharacters4;
        codeFields[4] = this.binding.editTextCapCharacters5;
        codeFields[5] = this.binding.editTextCapCharacters6;
        codeFields[6] = this.binding.editTextCapCharacters7;
        codeFields[7] = this.binding.editTextCapCharacters8;
        // Initial focus goes to the fourth field. Its highlight is applied by hand because the
        // focus listener that normally colours a focused field is only registered in the loop
        // below.
        codeFields[3].requestFocus();
        // Context.getColor(int) exists from API 23, so older devices keep the default colours here
        // and in the focus listener.
        if (Build.VERSION.SDK_INT >= 23) {
            codeFields[3].setTextColor(getContext().getColor(R.color.schneider));
            codeFields[3].setHintTextColor(getContext().getColor(R.color.schneider));
        }
        // The tag, not the button text, decides what a click does. It is compared with == against
        // enum constants, which works because each constant is a single instance.
        binding.buttonScan.setTag(R.id.tag_replace_sensor_button,
            SensorAction.SCAN_QR_CODE);
        binding.buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (binding.buttonScan.getTag(R.id.tag_replace_sensor_button)
                    == SensorAction.SCAN_QR_CODE) {
                    IntentIntegrator from = IntentIntegrator.forSupportFragment(MelsaToFragment.this);
                    from.setCaptureActivity(QRcodeScanActivity.class);
                    from.setOrientationLocked(false);
                    from.setDesiredBarcodeFormats("QR_CODE");
                    from.setPrompt("");
                    from.setBeepEnabled(false);
                    from.initiateScan();
                } else if (binding.buttonScan.getTag(R.id.tag_replace_sensor_button)
                    == SensorAction.CONTINUE) {
                    String mac = getNewMac();
                    // Looks up the channel being replaced: a temperature channel of this group
                    // whose stored address equals previousMac converted to decimal, e.g.
                    // "0000001F" becomes "31". If none matches, null is passed on as the channel
                    // argument.
                    Channel temperatureChannel = null;
                    for (Channel channel : group.getSensorChannels()) {
                        if (channel.getDeviceAddress() != null && channel.isTemperatureSensor()
                            && channel.getDeviceAddress().contentEquals(
                            String.valueOf(Long.parseLong(previousMac, 16)))) {
                            temperatureChannel = channel;
                            break;
                        }
                    }
                    Group group = MelsaToFragment.this.group;
                    Fragment searchFragment = new EliwellSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("melsaToChannel", temperatureChannel);
                    bundle.putSerializable("melsaToGroup", group);
                    bundle.putString("melsaToNewMac", mac);
                    searchFragment.setArguments(bundle);
                    FragmentTransaction beginTransaction =
                        MelsaToFragment.this.getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    // The search fragment replaces this one in frame_layout, and the transaction
                    // goes on the back stack, so back navigation returns to this entry screen.
                    beginTransaction.replace(R.id.frame_layout, searchFragment,
                        "CarouselContainerFragment");
                    beginTransaction.addToBackStack(null);
                    beginTransaction.commit();
                }
            }
        });
        for (int i = 0; i < 8; i = i + 1) {
            final int fieldIndex = i;
            codeFields[fieldIndex].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Clicking a field puts the cursor after its digit, so a typed character is
                    // appended after the old one and the watcher can separate the two.
                    codeFields[fieldIndex].setSelection(codeFields[fieldIndex].getText().length());
                }
            });
            codeFields[fieldIndex].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            codeFields[fieldIndex].setTextColor(getContext().getColor(R.color.schneider));
                            codeFields[fieldIndex].setHintTextColor(getContext().getColor(R.color.schneider));
                        }
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        codeFields[fieldIndex].setTextColor(getContext().getColor(R.color.text_default));
                        codeFields[fieldIndex].setHintTextColor(
                            getContext().getColor(R.color.default_disabled));
                    }
                    codeFields[fieldIndex].setSelection(codeFields[fieldIndex].getText().length());
                }
            });
            // Each field keeps a single hex digit of the new sensor address
            codeFields[fieldIndex].addTextChangedListener(new TextWatcher() {
                // Content the field held before the latest change, refreshed in beforeTextChanged.
                public String previousText = codeFields[fieldIndex].getText().toString();
                // The character the user added, trimmed and uppercased, computed in onTextChanged
                // and used in afterTextChanged.
                public String newText = "";

                @Override public void afterTextChanged(Editable editable) {
                    // The watcher detaches itself before calling setText so that its own edits do
                    // not re-enter it. Every path out of this method must re-register it, which is
                    // why the early return below re-adds it first.
                    codeFields[fieldIndex].removeTextChangedListener(this);
                    // A single hex digit replaces the field content and moves focus to the next
                    // field, except from the last one. Any other non-empty input restores the
                    // previous text; an empty result, as after a deletion, is left as it is.
                    if (Pattern.matches("[0-9A-F]", newText)) {
                        codeFields[fieldIndex].setText(newText);
                        if (fieldIndex < 7) {
                            codeFields[fieldIndex + 1].requestFocus();
                        }
                    } else if (!newText.isEmpty()) {
                        codeFields[fieldIndex].setText(previousText);
                    }
                    // Validation only runs when all eight fields hold text. Otherwise the else
                    // branch hides the error view and resets the button to scanning.
                    int filledCount = 0;
                    for (int j = 0; j < 8; j++) {
                        if (codeFields[j].getText().length() != 0) {
                            filledCount++;
                        }
                    }
                    if (filledCount == 8) {
                        // The soft keyboard is hidden only when the entry is completed from the
                        // last field. An entry completed from an earlier field keeps it open.
                        if (fieldIndex == 7) {
                            InputMethodManager inputMethodManager =
                                (InputMethodManager) MelsaToFragment.this.getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            View currentFocus =
                                MelsaToFragment.this.getActivity().getCurrentFocus();
                            if (currentFocus != null) {
                                inputMethodManager.hideSoftInputFromWindow(
                                    currentFocus.getWindowToken(), 0);
                            }
                        }
                        String newMac = getNewMac();
                        String errorMessage;
                        // Entering the same address as the sensor being replaced is an error. The
                        // message names the group's first temperature channel.
                        if (previousMac.compareTo(newMac) == 0) {
                            binding.viewMacValidation.setVisibility(View.VISIBLE);
                            Channel temperatureChannel = null;
                            for (Channel channel : group.getSensorChannels()) {
                                if (channel.isTemperatureSensor()) {
                                    temperatureChannel = channel;
                                    break;
                                }
                            }
                            errorMessage = getString(R.string.replace_sensor_newsensor_error,
                                temperatureChannel.getLabel());
                        } else {
                            // Otherwise the address must not already belong to a temperature
                            // channel in any of the user's groups. Stored addresses are decimal
                            // strings, so the entry is parsed from hex first; eight hex digits
                            // reach at most 4294967295, which fits in a long. The labelled loop
                            // stops at the first match across all groups.
                            Channel pairedChannel = null;
                            groupsLoop:
                            for (Group group : SmartlinkApplication.instance.userGroups.getGroups()) {
                                for (Channel channel : group.getSensorChannels()) {
                                    if (channel.getDeviceAddress() != null
                                        && channel.isTemperatureSensor() && channel.getDeviceAddress()
                                        .contentEquals(String.valueOf(Long.parseLong(newMac, 16)))) {
                                        pairedChannel = channel;
                                        break groupsLoop;
                                    }
                                }
                            }
                            // No conflict: hide the error, switch the button to CONTINUE so the
                            // user can validate, and re-register the watcher before returning.
                            if (pairedChannel == null) {
                                binding.viewMacValidation
                                    .setVisibility(View.INVISIBLE);
                                binding.buttonScan.setText(
                                    getString(R.string.replace_sensor_validate));
                                binding.buttonScan.setTag(
                                    R.id.tag_replace_sensor_button, SensorAction.CONTINUE);
                                binding.qrCodeInfo.setVisibility(View.VISIBLE);
                                codeFields[fieldIndex].addTextChangedListener(this);
                                return;
                            }
                            binding.viewMacValidation.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.replace_sensor_newsensor_error,
                                pairedChannel.getLabel());
                        }
                        // Both error cases share this display: the status text, a red indicator
                        // and a button switched back to scanning, so a rejected address cannot be
                        // continued with.
                        binding.identificationStatus.setText(errorMessage);
                        binding.fontIndicator.setText("notification_error_full_stroke");
                        binding.fontIndicator.setTextColor(
                            getResources().getColor(R.color.status_red));
                        binding.buttonScan.setText(getString(R.string.replace_sensor_scan));
                        binding.buttonScan.setTag(R.id.tag_replace_sensor_button,
                            SensorAction.SCAN_QR_CODE);
                    } else {
                        binding.qrCodeInfo.setVisibility(View.VISIBLE);
                        binding.viewMacValidation.setVisibility(View.INVISIBLE);
                        binding.buttonScan.setText(R.string.replace_sensor_scan);
                        binding.buttonScan.setTag(R.id.tag_replace_sensor_button,
                            SensorAction.SCAN_QR_CODE);
                    }
                    codeFields[fieldIndex].addTextChangedListener(this);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
                    // Records the content before the edit, then clears the field with the watcher
                    // detached so that the clearing is not treated as a change of its own.
                    codeFields[fieldIndex].removeTextChangedListener(this);
                    previousText = charSequence.toString();
                    codeFields[fieldIndex].setText("");
                    codeFields[fieldIndex].addTextChangedListener(this);
                }

                @Override public void onTextChanged(CharSequence charSequence, int start,
                    int before, int count) {
                    // Removes the first occurrence of the previous content from the received text,
                    // then trims and uppercases it: previous "A" and received "Ab" give "B".
                    // previousText is used as a regular expression, which matches literally for a
                    // single hex digit.
                    newText = charSequence.toString().replaceFirst(previousText, "").trim().toUpperCase();
                }
            });
            // Only fields after the first get a key listener, since only they have a previous
            // field to step back to.
            if (fieldIndex > 0) {
                codeFields[fieldIndex].setOnKeyListener(new View.OnKeyListener() {
                    @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Back is not consumed, so the system still handles it.
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            return false;
                        }
                        // Only key-down events are handled. Other actions are consumed by returning
                        // true.
                        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        codeFields[fieldIndex].setSelection(codeFields[fieldIndex].getText().length());
                        // Delete in an already empty field moves focus to the previous field and
                        // clears its digit, so repeated deletes walk backwards through the code.
                        if (keyCode == KeyEvent.KEYCODE_DEL && codeFields[fieldIndex].getText().length() == 0) {
                            codeFields[fieldIndex - 1].requestFocus();
                            codeFields[fieldIndex - 1].setText("");
                        }
                        return false;
                    }
                });
            }
        }
        // The underlined help link opens a dialog explaining the code. Its only button has an
        // empty listener.
        this.binding.qrCodeInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                TitledDialogBuilder builder = new TitledDialogBuilder(activity, null, null);
                builder.setTitleResource(R.string.replace_sensor_newsensor_help_popup_title);
                builder.setMessageResource(R.string.replace_sensor_newsensor_help_popup_message);
                builder.setPositiveButton(R.string.replace_sensor_help_popup_button,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface,
                            int i) {
                        }
                    });
                builder.create().show();
            }
        });
        return root;
    }

    @Override public int getStateValue() {
        return this.activity.getHelpTitleRes();
    }

    @Override public int getDefaultValue() {
        return 1;
    }

    /**
     * Builds the entered address by concatenating the fields in order. It is shorter than eight
     * characters while any field is empty, so it is only meaningful once all fields hold a digit.
     */
    public String getNewMac() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i = i + 1) {
            sb.append(codeFields[i].getText().toString());
        }
        return sb.toString();
    }

    public enum SensorAction {
        SCAN_QR_CODE, CONTINUE
    }

    /**
     * Both onAttach overloads require the host to be a MelsaToActivity. Otherwise they throw
     * a ClassCastException.
     */
    @Override public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            this.activity = (MelsaToActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                getActivity().toString() + " must be OfferPickerActivity");
        }
    }

    /**
     * The stored activity is needed by onCreate, which calls loadGroups on it, and by the help
     * dialog built in onCreateView.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.activity = (MelsaToActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                getActivity().toString() + " must be OfferPickerActivity");
        }
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads the arguments the caller must supply: the group whose sensor is replaced and the
        // hexadecimal address of the old sensor. loadGroups then runs on the activity that
        // onAttach stored, which the lifecycle calls before onCreate.
        this.group = (Group) getArguments().getSerializable("melsaToGroup");
        this.previousMac = getArguments().getString("melsaToPreviousMac");
        this.activity.loadGroups();
    }
}
