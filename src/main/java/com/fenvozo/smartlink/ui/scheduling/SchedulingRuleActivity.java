/*
 * Edits the hours of one scheduling rule shown by a SchedulingRulesFragment. The floating action
 * button appends a fresh SchedulingRuleEventItem straight into the fragment's rule and then calls
 * refreshList, so edits act on that rule object in place.
 */
package com.fenvozo.smartlink.ui.scheduling;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;

import app.ui.BaseFragment;
import app.ui.FormActivity;

import scheduling.rules.SchedulingRulesFragment;

public class SchedulingRuleActivity extends FormActivity {

    public static final int defaultValue = 0;

    @Override
    public BaseFragment createContentFragment() {
        return new SchedulingRulesFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scheduling_rules_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout returned by getLayoutResId must contain this button, since the listener is
        // set on the lookup result directly.
        FloatingActionButton actionButton = findViewById(R.id.new_scheduling_rule_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogFragment != null) {
                    SchedulingRulesFragment fragment = (SchedulingRulesFragment) dialogFragment;
                    SchedulingRuleEventItem item = new SchedulingRuleEventItem();
                    // The item goes into the list returned by getHours(), so it is part of the
                    // rule the fragment holds; refreshList follows so the fragment sees the longer
                    // list.
                    fragment.rule.getHours().add(item);
                    fragment.refreshList();
                }
            }
        });

        getSupportActionBar().setTitle(getString(R.string.scheduling_rule_title));
    }

}
