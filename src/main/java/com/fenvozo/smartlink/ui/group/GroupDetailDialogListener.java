/*
 * Dialog button handler that passes the owning fragment's group to the fragment listener's
 * onConfirmed, whichever button was pressed.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.DialogInterface;

public class GroupDetailDialogListener implements DialogInterface.OnClickListener {

    public final GroupDetailFragment fragment;

    public GroupDetailDialogListener(GroupDetailFragment groupDetailFragment) {
        this.fragment = groupDetailFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.listener.onConfirmed(fragment.group);
    }

}
