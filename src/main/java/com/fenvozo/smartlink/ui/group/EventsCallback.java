/*
 * Passes the events the API returns, together with the groups given at construction, to the group
 * list fragment's adapter. On failure the adapter is still refreshed with those groups, using an
 * empty Events list built with the flag true.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.Context;

import com.fenvozo.smartlink.model.event.Events;
import com.fenvozo.smartlink.model.group.Groups;

import java.util.Collections;

import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.ApiCallback;

public class EventsCallback extends ApiCallback {

    public final GroupListFragment fragment;
    public final Groups groups;

    public EventsCallback(GroupListFragment groupListFragment, Context context, Groups groups) {
        super(context);
        this.fragment = groupListFragment;
        this.groups = groups;
    }

    @Override
    public void onSuccess(Object response) {

        Events events = (Events) response;

        fragment.adapter.refreshContent(groups, events);
    }

    @Override
    public void onFailure(SpiceException apiError) {
        // Building an empty Events here means the group list is redrawn even when the events
        // request fails.
        Events events = new Events(Collections.emptyList(), true);
        fragment.adapter.refreshContent(groups, events);
    }

}
