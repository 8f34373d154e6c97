/*
 * Hosts the pricing settings form: FormActivity builds the screen around the fragment from
 * createContentFragment, and onCreate sets the title.
 */
package com.fenvozo.smartlink.ui.settings;

import android.os.Bundle;

import com.fenvozo.smartlink.R;

import app.settings2.PricingSettingsFragment;
import app.ui.BaseFragment;
import app.ui.FormActivity;

public class PricingSettingsActivity extends FormActivity
{
    @Override
    public BaseFragment createContentFragment()
    {
        return new PricingSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.pricing_menu_title));
    }
}
