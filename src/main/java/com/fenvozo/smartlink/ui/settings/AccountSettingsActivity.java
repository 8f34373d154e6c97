/*
 * Hosts the account settings form: FormActivity builds the screen and asks createContentFragment
 * for its content, and onCreate sets the window title from a string resource.
 */
package com.fenvozo.smartlink.ui.settings;

import android.os.Bundle;

import com.fenvozo.smartlink.R;

import app.settings2.AccountSettingsFragment;
import app.ui.BaseFragment;
import app.ui.FormActivity;

public class AccountSettingsActivity extends FormActivity
{
    @Override
    public BaseFragment createContentFragment()
    {
        return new AccountSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.settings_account_title));
    }
}
