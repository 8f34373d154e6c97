/*
 * Shows the emergency lights report screen inside a toolbar activity. It marks the reports
 * navigation item and shows an up arrow instead of the drawer indicator.
 */
package com.fenvozo.smartlink.ui.reports;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenvozo.smartlink.R;

import app.ui.ToolbarActivity;

public class ElReportActivity extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.el_report_activity;
    }

    @Override
    public int getNavigationItemId() {
        return R.id.view_reports_action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.testing_report);
        // The drawerToggle comes from ToolbarActivity, so super.onCreate must run before this
        // line.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle extras = getIntent().getExtras();

        switch (item.getItemId()) {
            // The up arrow is reported as android.R.id.home. Every other item falls through to the
            // base class.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
