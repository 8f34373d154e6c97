/*
 * Lists a group's rules, leaving out hidden ones, and opens the edit or create screen with the
 * group (and the tapped rule) as extras. The group from the launching intent fills the list at
 * once. Each onStart asks the server for that group again and redraws the list from the answer.
 * Each row shows the rule's trigger description and a coloured status.
 */
package com.fenvozo.smartlink.ui.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.ui.rule.RuleCreateActivity;
import com.fenvozo.smartlink.ui.rule.RuleEditActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiCallback;
import app.data.AppPreferences;
import app.ui.ConnectionActivity;

/**
 * The alarm rules of the group passed in the "alarmGroup" extra: a tap on a rule opens it for
 * editing, the button adds one. The group is reloaded on every start, so the list follows what
 * the create and edit screens saved.
 */
public class AlarmActivity extends ConnectionActivity {

    /**
     * Replaced by each server answer in onStart, so taps after a reload pass the fresh group on.
     */
    public Group group;
    public RuleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_activity);
        // The launching intent must carry a Group under "alarmGroup".
        group = (Group) getIntent().getExtras().getSerializable("alarmGroup");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.alarm_list_title, group.getLabelText()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home button shows a close icon, which onOptionsItemSelected turns into back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        adapter = new RuleAdapter();
        ListView list = findViewById(R.id.alarm_rule_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing and creating both start with ACTION_EDIT; only editing adds the tapped
                // rule.
                Intent intent = new Intent(Intent.ACTION_EDIT, null, AlarmActivity.this, RuleEditActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("rule", adapter.getItem(position));
                startActivity(intent);
            }
        });

        // As for reference periods: no new rule while the backend has an issue or a channel is
        // not ready.
        FloatingActionButton fab = findViewById(R.id.new_rule_action);
        if (AppPreferences.hasBackendIssue(this)) {
            // GONE removes the button, while the disabled state below keeps it visible but not
            // clickable. Both are set only here, so the reload in onStart does not change them.
            fab.setVisibility(View.GONE);
        }
        fab.setEnabled(group.allChannelsReady());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_EDIT, null, AlarmActivity.this, RuleCreateActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });
        // Fills the list from the passed group before the server answers.
        showRules();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a null cache key and zero expiry, every start goes to the server again.
        dwhManager.execute(new CachedSpiceRequest<>(new GroupApi.GetGroupRequest(group.getGroupId()), null, 0L),
                new ApiCallback<Group>(this) {
                    @Override
                    public void onSuccess(Group result) {
                        group = result;
                        showRules();
                    }
                });
    }

    /**
     * Rebuilds the list from the current group. For example, three rules with one hidden show two
     * rows, and if all are hidden the empty view appears.
     */
    public final void showRules() {
        List<Rule> rules = new ArrayList<>();
        for (Rule rule : group.getRules()) {
            if (!rule.isHidden()) {
                rules.add(rule);
            }
        }
        // Clearing first makes the new rows replace the previous ones rather than append to them.
        adapter.clear();
        adapter.addAll(rules);
        findViewById(R.id.alarm_empty_view).setVisibility(rules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the close icon in the toolbar, and it acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** One row a rule: what triggers it, and whether it notifies. */
    public class RuleAdapter extends ArrayAdapter<Rule> {
        /**
         * Passing the description view id lets super.getView inflate the row layout and fill that
         * view.
         */
        public RuleAdapter() {
            super(AlarmActivity.this, R.layout.alarm_rule_item, R.id.alarm_rule_description);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This is the inflated or recycled row; its description text is set again just below
            // from the rule.
            View view = super.getView(position, convertView, parent);
            Rule rule = getItem(position);
            ((TextView) view.findViewById(R.id.alarm_rule_description)).setText(rule.describeTrigger(getContext(), group));
            TextView status = view.findViewById(R.id.alarm_rule_status);
            status.setText(rule.getStatusText(getContext()));
            // getStatusColor gives a colour resource, which is resolved here.
            status.setTextColor(getResources().getColor(rule.getStatusColor()));
            return view;
        }
    }
}
