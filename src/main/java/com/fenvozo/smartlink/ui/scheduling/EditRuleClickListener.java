package com.fenvozo.smartlink.ui.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvozo.smartlink.model.scheduling.SchedulingRule;

/**
 * Listens to clicks on the day item view or the rule widget view of the
 * rule list and opens the edition screen with the current rule.
 */
public class EditRuleClickListener
        implements View.OnClickListener {

    public final SchedulingFragment.RulesAdapter adapter;
    public final int position;
    public final SchedulingRule rule;

    public EditRuleClickListener(SchedulingFragment.RulesAdapter adapter, int position, SchedulingRule rule) {
        this.adapter = adapter;
        this.position = position;
        this.rule = rule;
    }

    @Override
    public void onClick(View view) {
        // Opens the edit screen with code 1; the result comes back through the fragment's
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_EDIT, null, adapter.fragment.getActivity(), SchedulingRuleActivity.class);
        Bundle extras = new Bundle();
        intent.putExtra("position", position);
        // In creating mode there is no group, so no channel is sent.
        if (!adapter.fragment.creating) {
            intent.putExtra("channel", adapter.fragment.group.getStateChannel());
        }
        // The whole scheduling goes along so the edit screen can check the rule against the others
        // and return the updated set.
        intent.putExtra("schedulings", adapter.fragment.scheduling);
        intent.putExtra("schedulingRule", rule);
        intent.putExtra("sdfhuishnfl", adapter.fragment.creating);
        intent.putExtras(extras);
        adapter.fragment.startActivityForResult(intent, 1);
    }
}
