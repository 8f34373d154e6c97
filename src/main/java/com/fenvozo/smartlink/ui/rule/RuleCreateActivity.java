/*
 * Hosts a TriggerCard form for creating a rule for the Group passed in the "group" intent extra.
 * The group's allChannelsReady() result drives the connection banner and decides whether
 * cancelling uses the inherited cancel handling or discards at once.
 */
package com.fenvozo.smartlink.ui.rule;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import app.data.AppPreferences;
import rule.ui.TriggerCard;
import rule.ui.TriggerCardHolder;
import app.ui.BaseFragment;
import app.ui.FormActivity;

public class RuleCreateActivity extends FormActivity {

    public Group group;

    @Override
    public void refreshConnectionBanner(boolean channelConnected) {
        showConnectionBanner(group.allChannelsReady());
        if (AppPreferences.isTestMacAddress(this) || AppPreferences.hasBackendIssue(this)) {
            // The add button is enabled only when the channel is connected and no backend issue is
            // flagged; the instanceof check skips content fragments that are not trigger holders.
            if (dialogFragment instanceof TriggerCardHolder) {
                ((TriggerCardHolder) dialogFragment).setAddButtonEnabled(channelConnected && !AppPreferences.hasBackendIssue(this));
            }
        }
    }

    @Override
    public BaseFragment createContentFragment() {
        return new TriggerCard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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
        // A missing "group" extra leaves group null, which the title line here and the other
        // overrides dereference.
        group = (Group) getIntent().getSerializableExtra("group");
        setTitle(resources.getString(R.string.rule_create_title, group.getLabelText()));
    }
}
