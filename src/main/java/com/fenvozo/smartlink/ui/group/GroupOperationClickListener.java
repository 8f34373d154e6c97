/*
 * Click handler for a group row's menu control. At click time it reads the adapter's groups, the
 * row's group and the row's itemView, and passes them to showGroupMenu.
 */
package com.fenvozo.smartlink.ui.group;

import android.view.View;

public class GroupOperationClickListener implements View.OnClickListener {

    public final GroupListFragment.GroupAdapter holder;
    public final GroupListFragment.GroupAdapter.GroupViewHolder item;

    public GroupOperationClickListener(GroupListFragment.GroupAdapter groupAdapter, GroupListFragment.GroupAdapter.GroupViewHolder item) {
        this.holder = groupAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        holder.fragment.listener.showGroupMenu(holder.groups, item.group, item.itemView);
    }

}
