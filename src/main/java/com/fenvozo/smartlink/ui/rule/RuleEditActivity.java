/*
 * Hosts a RuleEditFragment for editing a rule of the Group passed in the "group" intent extra,
 * with a save action in the options menu. onPrepareOptionsMenu captures the Menu into a field that
 * refreshConnectionBanner later uses to enable or disable save, so it must run before a banner
 * refresh. Save and the content fragment's add button are toggled by readiness only when
 * AppPreferences reports a test MAC address or a backend issue.
 */
package com.fenvozo.smartlink.ui.rule;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import app.data.AppPreferences;
import rule.ui.RuleEditFragment;
import rule.ui.TriggerCardHolder;
import app.ui.BaseFragment;
import app.ui.FormActivity;

public class RuleEditActivity extends FormActivity {

    public Menu menu;
    public Group group;

    @Override
    public void refreshConnectionBanner(boolean channelConnected) {
        showConnectionBanner(group.allChannelsReady());
        if (AppPreferences.isTestMacAddress(this) || AppPreferences.hasBackendIssue(this)) {
            menu.findItem(R.id.save_action).setEnabled(channelConnected);
            if (dialogFragment instanceof TriggerCardHolder) {
                ((TriggerCardHolder) dialogFragment).setAddButtonEnabled(channelConnected && !AppPreferences.hasBackendIssue(this));
            }
        }
    }

    @Override
    public BaseFragment createContentFragment() {
        return new RuleEditFragment();
    }

    @Override
    public void showCancelDialog() {
        if (group.allChannelsReady()) {
            super.showCancelDialog();
        } else {
            onDiscardConfirmed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        group = (Group) getIntent().getSerializableExtra("group");
        setTitle(resources.getString(R.string.rule_edit_title, group.getLabelText()));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        this.menu = menu;
        if (dialogFragment != null) {
            if (AppPreferences.isTestMacAddress(this) || AppPreferences.hasBackendIssue(this)) {
                // Outside those two preference cases the save action keeps whatever enabled state
                // the menu already has.
                menu.findItem(R.id.save_action).setEnabled(group.allChannelsReady());
            }

            // The cast assumes the content fragment implements TriggerCardHolder; save is hidden
            // whenever the holder hides its add button.
            menu.findItem(R.id.save_action).setVisible(!((TriggerCardHolder) dialogFragment).isAddButtonHidden());
        }
        return result;
    }
}
