/*
 * Shows the temperature report screen inside a toolbar activity. It marks the reports navigation
 * item and shows an up arrow instead of the drawer indicator. Every menu selection first reads the
 * temperatureReportGroup extra as a Group; the home item then goes back and every other item goes
 * to the base class.
 */
package com.fenvozo.smartlink.ui.reports;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import app.ui.ToolbarActivity;

public class TempReportActivity extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.temp_report_activity;
    }

    @Override
    public int getNavigationItemId() {
        return R.id.view_reports_action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.temperature_report);
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, because getExtras returns null without them and
        // this line would then throw.
        Group group = (Group) extras.getSerializable("temperatureReportGroup");

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
