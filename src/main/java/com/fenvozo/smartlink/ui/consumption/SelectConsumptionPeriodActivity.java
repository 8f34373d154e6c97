/*
 * Form screen hosting a ConsumptionPeriodFragment built from the Group in the intent. Cancelling
 * skips any confirmation: showCancelDialog goes straight to onDiscardConfirmed, which drops focus
 * and closes the soft keyboard before the base discard runs.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import app.ui.BaseFragment;
import app.ui.FormActivity;

public class SelectConsumptionPeriodActivity extends FormActivity {

    @Override
    public BaseFragment createContentFragment() {
        Group group = (Group) getIntent().getSerializableExtra("com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP");

        ConsumptionPeriodFragment fragment = new ConsumptionPeriodFragment();
        Bundle args = new Bundle();
        // The group is handed on under a different key from the intent extra read above.
        args.putSerializable("ljhqkknvqjkfdf", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showCancelDialog() {
        onDiscardConfirmed();
    }

    @Override
    public void onDiscardConfirmed() {
        // Remove focus and close the keyboard if it's open
        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Done before super.onDiscardConfirmed, while the focused view and its window token
            // are still available.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        super.onDiscardConfirmed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; SelectReferencePeriodActivity replaces this title in its own
        // onCreate.
        setTitle(getString(R.string.consumption_select_period_title));
    }
}
