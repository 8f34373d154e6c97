/*
 * A form screen for editing an existing efficiency period, with an EfficiencyEditFragment as the
 * content that the FormActivity base asks for. The group read from the intent in onCreate decides
 * whether cancelling asks for confirmation.
 */
package com.fenvozo.smartlink.ui.efficiency;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import app.ui.BaseFragment;
import app.ui.FormActivity;

import periods.EfficiencyEditFragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

public class EfficiencyEditActivity extends FormActivity {

    public Group group;

    @Override
    public BaseFragment createContentFragment() {
        return new EfficiencyEditFragment();
    }

    @Override
    public void showCancelDialog() {
        // When not every channel of the group is ready, cancelling skips the confirmation and
        // discards at once.
        if (group.allChannelsReady()) {
            super.showCancelDialog();
        } else {
            //Discard straight away
            onDiscardConfirmed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //We don't need a "save" button for the activity
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        // The group must be set here before showCancelDialog can run, since that method
        // dereferences it.
        group = (Group) getIntent().getSerializableExtra("group");
        this.setTitle(res.getString(R.string.efficiency_edit_title));
    }
}
