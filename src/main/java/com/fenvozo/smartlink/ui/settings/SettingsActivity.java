/*
 * Main settings screen. SettingsFragment reports button taps through SettingsListener, and this
 * activity opens the matching screen for each tap or logs out. Each screen is started through
 * openScreen with a scene transition. Logout starts the logout activity and closes this one.
 */
package com.fenvozo.smartlink.ui.settings;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.ui.about.AboutActivity;
import com.fenvozo.smartlink.ui.about.TermsAndConditionsActivity;

import app.ui.ToolbarActivity;

public class SettingsActivity extends ToolbarActivity implements SettingsFragment.SettingsListener
{
    @Override
    public int getActionViewId()
    {
        return R.id.view_settings_action;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.settings_activity;
    }

    @Override
    public void openTerms()
    {
        openScreen(TermsAndConditionsActivity.class);
    }

    @Override
    public void openMyInstallation()
    {
        openScreen(MyInstallationActivity.class);
    }

    @Override
    public void openElectrician()
    {
        openScreen(ElectricianSettingsActivity.class);
    }

    public final void openScreen(Class<?> clazz)
    {
        // An explicit intent for the given class, with the edit action and no data URI.
        Intent startIntent = new Intent(Intent.ACTION_EDIT, null, this, clazz);

        // Scene transition options are passed with the start request so the new screen animates
        // in.
        Bundle startBundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivity(startIntent, startBundle);
    }


    @Override
    public void openGroups()
    {
        openScreen(GroupsSettingsActivity.class);
    }

    @Override
    public void openPricing()
    {
        openScreen(PricingSettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set action bar properties
        getSupportActionBar().setTitle(R.string.title_settings);
    }

    @Override
    public void openAccount()
    {
        openScreen(AccountSettingsActivity.class);
    }

    @Override
    public void openAbout()
    {
        openScreen(AboutActivity.class);
    }

    @Override
    public void logout()
    {
        Intent intent = WcsLogoutActivity.createIntent(this, "zdbzvtdfvpzef");
        startActivity(intent);
        // Finishing after starting the logout screen removes this activity from the back stack, so
        // pressing back does not return to settings.
        finish();
    }
}
