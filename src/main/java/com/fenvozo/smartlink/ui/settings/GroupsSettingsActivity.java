/*
 * Hosts the groups settings form and changes how cancelling works. The superclass confirmation
 * dialog is shown only when AppPreferences says the user may edit; otherwise the activity finishes
 * at once with no prompt.
 */
package com.fenvozo.smartlink.ui.settings;

import android.os.Bundle;

import com.fenvozo.smartlink.R;

import app.data.AppPreferences;
import app.settings2.GroupsSettingsFragment;
import app.ui.BaseFragment;
import app.ui.FormActivity;

public class GroupsSettingsActivity extends FormActivity
{
    @Override
    public BaseFragment createContentFragment()
    {
        return new GroupsSettingsFragment();
    }

    @Override
    public void showCancelDialog()
    {
        if(AppPreferences.isUserEditable(this) == true)
        {
            super.showCancelDialog();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.settings_groups_title));
    }
}
