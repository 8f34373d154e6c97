/*
 * Shows the efficiency reference periods for the group passed in the launching intent and sends
 * the user to the create and edit screens. On a fresh start it adds an EfficiencyListFragment to
 * the container. That fragment calls back through onEditPeriod when a period row is tapped, and
 * this activity then opens the edit screen for that group and period. The floating button opens
 * the create screen for the same group.
 */
package com.fenvozo.smartlink.ui.efficiency;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.ui.ConnectionActivity;
import app.ui.SmartlinkDialogFragment;

import app.data.AppPreferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.group.Group;

public class EfficiencyActivity extends ConnectionActivity implements EfficiencyListFragment.EfficiencyListener {

    public Group group;
    public SmartlinkDialogFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efficiency_activity);
        // The fragment is added only when there is no saved state, because after recreation the
        // fragment manager restores the earlier one and adding it again would stack a second list
        // in the container.
        if (savedInstanceState == null) {
            EfficiencyListFragment fragment = new EfficiencyListFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, null);
            fragmentTransaction.commit();
        } else {
            // The restored fragment is the EfficiencyListFragment added above, which implements
            // SmartlinkDialogFragment, so this cast holds for it.
            listFragment = (SmartlinkDialogFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        // Setup fab
        FloatingActionButton fab = findViewById(R.id.new_efficiency_period_action);

        // When a backend issue is flagged in preferences, period creation is hidden. The list rows
        // are disabled under the same condition.
        if (AppPreferences.hasBackendIssue(this)) {
            fab.setVisibility(View.GONE);
        }
        // The group extra is required here because it is dereferenced right below for the button
        // state and the title.
        group = (Group) getIntent().getExtras().getSerializable("group");

        // Creation is offered only once every channel of the group is ready.
        fab.setEnabled(group.allChannelsReady());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_EDIT, null, EfficiencyActivity.this,
                                           EfficiencyCreateActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Resources res = getResources();
        // The title string takes the group's label as its format argument.
        getSupportActionBar().setTitle(res.getString(R.string.efficiency_list_title, group.getLabelText()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button, drawn as a close icon, acts like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEditPeriod(Group group, ReferencePeriod period) {
        // Both extras are passed so the edit screen gets the period to change along with its
        // group.
        Intent intent = new Intent(Intent.ACTION_EDIT, null, this, EfficiencyEditActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("period", period);
        startActivity(intent);
    }
}
