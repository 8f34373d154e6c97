/*
 * Lists the scheduling rules of a SchedulingFragment, either for the Group passed in the "group"
 * extra or, without that extra, in a creating mode with no group. The floating action button
 * builds a new regular SchedulingRule and opens SchedulingRuleActivity from the fragment with
 * request code 1, so the result goes back to that fragment. Whenever the fragment reports changed
 * rules, onRulesUpdated stores them as this activity's RESULT_OK data for its caller.
 */
package com.fenvozo.smartlink.ui.scheduling;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;

import app.ui.BaseFragment;
import app.ui.FormActivity;

import java.io.Serializable;
import java.util.List;

public class SchedulingActivity extends FormActivity implements SchedulingFragment.RulesChangedListener {

    public static final int defaultValue = 0;

    public Group group;

    @Override
    public BaseFragment createContentFragment() {
        return new SchedulingFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scheduling_activity;
    }

    @Override
    public void showCancelDialog() {
        // group is null when no "group" extra was given, and that case still goes through the
        // inherited cancel handling.
        if (group == null || group.allChannelsReady()) {
            super.showCancelDialog();
        } else {
            onDiscardConfirmed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FloatingActionButton actionButton = findViewById(R.id.new_scheduling_rule_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the content fragment exists are ignored.
                if (dialogFragment != null) {
                    SchedulingFragment fragment = (SchedulingFragment) dialogFragment;
                    SchedulingRule rule = SchedulingRule.createRegularRule(fragment.getActivity());
                    Intent intent = new Intent("android.intent.action.EDIT", null, fragment.getActivity(),
                            SchedulingRuleActivity.class);
                    Bundle extras = new Bundle();
                    // The group's channel goes along only in group mode; in creating mode there
                    // is no group.
                    if (!fragment.creating) {
                        intent.putExtra("channel", fragment.group.getStateChannel());
                    }
                    intent.putExtra("schedulings", fragment.scheduling);
                    intent.putExtra("schedulingRule", rule);
                    // The creating flag is sent under "sdfhuishnfl" whether or not a channel was
                    // added.
                    intent.putExtra("sdfhuishnfl", fragment.creating);
                    intent.putExtras(extras);
                    fragment.startActivityForResult(intent, 1);
                }
            }
        });

        if (getIntent().hasExtra("group")) {
            group = (Group) getIntent().getExtras().getSerializable("group");
            Resources resources = getResources();
            // The add button starts enabled only if allChannelsReady() is true; in creating mode
            // its layout default is left as is.
            actionButton.setEnabled(group.allChannelsReady());
            getSupportActionBar().setTitle(resources.getString(R.string.scheduling_list_title, group.getLabelText()));
        } else {
            getSupportActionBar().setTitle(R.string.scheduling_list_title);
        }
    }

    @Override
    public void onRulesUpdated(List<SchedulingRule> rules) {
        Intent data = new Intent("result");
        // The list must be Serializable at runtime or this cast throws; each call replaces the
        // previous result, so the last list reported before finishing is what the caller gets.
        data.putExtra("sqdhuiqfh", (Serializable)rules);
        SchedulingActivity.this.setResult(Activity.RESULT_OK, data);
    }

}
