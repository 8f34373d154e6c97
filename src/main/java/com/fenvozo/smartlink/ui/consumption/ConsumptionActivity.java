/*
 * Shows consumption for one Group read from the launching intent. It sets the toolbar title from
 * the group's label and hosts a ConsumptionFragment that gets the group as an argument. As that
 * fragment's DateSelectionListener, it opens SelectConsumptionPeriodActivity with the same group.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import app.ui.ToolbarActivity;

public class ConsumptionActivity extends ToolbarActivity implements ConsumptionFragment.DateSelectionListener {

    public Group group;

    @Override
    public int getLayoutId() {
        return R.layout.consumption_activity;
    }

    @Override
    public int getActionGroupId() {
        return R.id.view_group_action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable back navigation arrow
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        actionGroup.setVisible(false);

        // Get group from intent
        group = (Group) getIntent().getSerializableExtra("com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP");

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Group group = this.group;
            Fragment fragment = new ConsumptionFragment();
            Bundle args = new Bundle();
            // The fragment argument uses a different key from the intent extra that onCreate and
            // openDateSelection use.
            args.putSerializable("com.fenvozo.smartlink.ui.data.EXTRA_GROUP", group);
            fragment.setArguments(args);

            transaction.add(R.id.fragment_container, fragment, null);
            transaction.commit();
        }

        toolbar.setTitle(group.getLabelText());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back; returning true reports the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void openDateSelection() {
        Intent intent = new Intent(this, SelectConsumptionPeriodActivity.class);

        Bundle bundle = new Bundle();
        // Uses the same key onCreate reads, which SelectConsumptionPeriodActivity also reads in
        // createContentFragment.
        bundle.putSerializable("com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP", group);

        intent.putExtras(bundle);

        startActivity(intent);
    }
}
