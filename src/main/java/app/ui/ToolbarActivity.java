/*
 * Frames a screen in a drawer and toolbar. onCreate sets the shared toolbar_activity layout,
 * inflates the subclass layout from getLayoutId into content_frame, makes the toolbar the action
 * bar when there is one, and checks the drawer item named by getMenuId. The drawer toggle made
 * there gets onPostCreate, configuration changes and option taps through the overrides below.
 * Drawer taps reach onNavigationItemSelected, which starts the chosen screen unless it is the
 * current one.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.event.EventTimelineActivity;
import com.fenvozo.smartlink.ui.group.GroupListActivity;
import com.fenvozo.smartlink.ui.reports.ReportTypesActivity;
import com.fenvozo.smartlink.ui.settings.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Screen with the subclass's layout (its toolbar becomes the action bar), the navigation drawer
 * with this screen's item checked, and the connection banner.
 */
public abstract class ToolbarActivity extends ConnectionActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreate, and the later lifecycle overrides use it, so they rely on onCreate having
     * run.
     */
    public ActionBarDrawerToggle drawerToggle;
    /** This screen's item of the navigation menu (Kotlin callers name it actionView). */
    public MenuItem actionGroup;
    public DrawerLayout drawerLayout;

    public int getLayoutId() {
        return getLayoutResource();
    }

    public int getLayoutResource() {
        return 0;
    }

    /** This screen's navigation item; subclasses override whichever name of the chain they use. */
    public int getMenuId() {
        // Each link calls the next, down to R.id.view_group_action. An override of one link
        // therefore also sets every link above it: overriding getActionGroupId also changes
        // getActionViewId and getMenuId.
        return getActionViewId();
    }

    public int getActionViewId() {
        return getActionGroupId();
    }

    public int getActionGroupId() {
        return getSelectedMenuItemId();
    }

    public int getSelectedMenuItemId() {
        return getNavigationItemId();
    }

    public int getNavigationItemId() {
        return R.id.view_group_action;
    }

    public MenuItem getActionView() {
        return actionGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        // The layout is attached to content_frame, so the subclass views are found by this
        // activity's findViewById.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.content_frame), true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The id must be in the drawer menu, because the item is checked at once to mark this
        // screen.
        actionGroup = navigationView.getMenu().findItem(getMenuId());
        actionGroup.setChecked(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the state restore, so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home tap to open or close the drawer, and other items go to super.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens the chosen screen.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed first, so it shuts whether or not a new screen starts.
        drawerLayout.closeDrawers();
        // The current screen's item starts nothing: with getMenuId at view_events_action, tapping
        // events only closes the drawer.
        if (item.getItemId() == getMenuId()) {
            return true;
        }
        Class<?> screen;
        if (item.getItemId() == R.id.view_events_action) {
            screen = EventTimelineActivity.class;
        } else if (item.getItemId() == R.id.view_reports_action) {
            screen = ReportTypesActivity.class;
        } else if (item.getItemId() == R.id.view_settings_action) {
            screen = SettingsActivity.class;
        } else {
            // Any other id, including the default view_group_action, opens the group list.
            screen = GroupListActivity.class;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, null, this, screen));
        return true;
    }
}
