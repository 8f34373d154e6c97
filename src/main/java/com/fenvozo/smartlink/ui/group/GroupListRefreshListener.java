/*
 * Click handler that forwards any click to the group list fragment listener's onEmptyState
 * callback.
 */
package com.fenvozo.smartlink.ui.group;

import android.view.View;

public class GroupListRefreshListener implements View.OnClickListener {

    public final GroupListFragment fragment;

    public GroupListRefreshListener(GroupListFragment groupListFragment) {
        this.fragment = groupListFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onEmptyState();
    }

}
