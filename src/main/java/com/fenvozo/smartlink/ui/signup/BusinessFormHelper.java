/*
 * Wires a business-sector spinner and a free-text field found in the given view, prefills both
 * from an optional User, and calls the FormChangeListener on every spinner selection and every
 * text edit. The spinner lists SELECTOR first, then the entries of BusinessEnum.values sorted
 * case-insensitively by their localized label, then OTHER last. Choosing any entry after the first
 * shows the text field when that entry requires input, and otherwise clears and hides it.
 * getSelectedBusiness and getPreciseText read the current state back.
 */
package com.fenvozo.smartlink.ui.signup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.BusinessEnum;
import com.fenvozo.smartlink.model.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import adapter.SpinnerAdapter;

public class BusinessFormHelper {
    public final Context context;
    public Spinner businessSpinner;
    public EditText preciseInput;

    public interface FormChangeListener {
        void onFormChanged();
    }

    public BusinessFormHelper(View view, final FormChangeListener listener, User user) {
        this.context = view.getContext();
        this.businessSpinner = view.findViewById(R.id.business);
        BusinessEnum[] values = BusinessEnum.values;
        ArrayList<BusinessEnum> arrayList = new ArrayList<>(Arrays.asList(values));
        // Sort the sectors by their displayed label
        Collections.sort(arrayList, new Comparator<BusinessEnum>() {
            @Override
            public int compare(BusinessEnum t, BusinessEnum t2) {
                Context context = BusinessFormHelper.this.context;
                return context.getString(t.resId).compareToIgnoreCase(context.getString(t2.resId));
            }
        });
        BusinessEnum selectedItem = BusinessEnum.SELECTOR;
        arrayList.add(0, selectedItem);
        arrayList.add(BusinessEnum.OTHER);
        final ArrayAdapter<BusinessEnum> adapter = new SpinnerAdapter<>(context, R.layout.simple_spinner_item_base, arrayList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_dropdown);
        this.businessSpinner.setAdapter(adapter);
        // A user without a saved sector leaves the spinner on its first entry, SELECTOR.
        if (user != null && user.getBusinessSector() != null) {
            Spinner spinner2 = this.businessSpinner;
            String businessSector = user.getBusinessSector();
            ArrayList<BusinessEnum> candidates = new ArrayList<>(Arrays.asList(values));
            candidates.add(BusinessEnum.SELECTOR);
            candidates.add(BusinessEnum.OTHER);
            Iterator<BusinessEnum> it = candidates.iterator();
            // Looks for the candidate whose wsKey equals the saved sector; if none matches, the
            // loop falls back to SELECTOR, which sits at adapter position 0.
            while (true) {
                if (!it.hasNext()) {
                    selectedItem = BusinessEnum.SELECTOR;
                    break;
                }
                BusinessEnum next = it.next();
                if (next.wsKey.equals(businessSector)) {
                    selectedItem = next;
                    break;
                }
            }
            spinner2.setSelection(adapter.getPosition(selectedItem));
        }
        this.businessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is SELECTOR, so picking it leaves the text field untouched; the
                // listener is still notified below.
                if (position > 0) {
                    EditText preciseInput = BusinessFormHelper.this.preciseInput;
                    if (adapter.getItem(position).isRequiresInput()) {
                        preciseInput.setVisibility(View.VISIBLE);
                    } else {
                        preciseInput.setText("");
                        preciseInput.setVisibility(View.GONE);
                    }
                }
                listener.onFormChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        EditText editText = view.findViewById(R.id.precise);
        this.preciseInput = editText;
        // Starts hidden even when the user has saved other-sector text; only the spinner's
        // selection listener makes it visible.
        editText.setVisibility(View.GONE);
        if (user != null) {
            this.preciseInput.setText(user.getOtherSector() != null ? user.getOtherSector() : "");
        }
        // Only afterTextChanged reports, once per edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                listener.onFormChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        };
        this.preciseInput.addTextChangedListener(textWatcher);
    }

    public BusinessEnum getSelectedBusiness() {
        // The cast holds because the adapter is filled only with BusinessEnum entries.
        return (BusinessEnum) this.businessSpinner.getSelectedItem();
    }

    public String getPreciseText() {
        return this.preciseInput.getText().toString();
    }
}
