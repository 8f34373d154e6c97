/*
 * Hosts the event timeline fragment and passes it the group filters chosen in
 * FilterEventDialogFragment. On first creation it adds the fragment, with the group id from the
 * launching intent as an argument when one is present, and that id also turns off the drawer
 * indicator. A recreated activity keeps the fragment the framework restored.
 */
package com.fenvozo.smartlink.ui.event;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import ui.timeline.EventTimelineFragment;

import app.ui.ToolbarActivity;

import java.util.List;

public class EventTimelineActivity extends ToolbarActivity
        implements FilterEventDialogFragment.FilterEventListener {
    @Override public void onFiltersChanged(List<Group> filters) {
        // Assumes container_view holds the EventTimelineFragment added in onCreate, or the cast
        // fails.
        EventTimelineFragment f = (EventTimelineFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container_view);
        f.filters = filters;
        // before the first refresh answered, that answer loads with these filters
        if (f.adapter != null) {
            // A non-null adapter means the timeline already loaded once, so it is reloaded now
            // with the new filters.
            f.reloadEvents(true);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.title_events);

        String groupId = getIntent().getStringExtra("com.fenvozo.smartlink.ui.event.EXTRA_GROUP_ID");
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            Fragment f = new EventTimelineFragment();
            Bundle args = new Bundle();
            if (groupId != null) {
                args.putString("groupId", groupId);
            }
            f.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.container_view, f).commit();
        }

        if (groupId != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override public int getLayoutId() {
        return R.layout.event_timeline_activity;
    }

    @Override public int getMenuId() {
        return R.id.view_events_action;
    }

    /**
     * Up navigation behaves exactly like Back.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
