/*
 * Shows the terms layout under a toolbar titled with the terms string, whose up arrow goes back.
 */
package com.fenvozo.smartlink.ui.about;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenvozo.smartlink.R;

import app.ui.ConnectionActivity;

/**
 * Terms and conditions, opened from the settings menu.
 */
public class TermsAndConditionsActivity extends ConnectionActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.terms_title);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Returns to the previous screen, like the back button, and reports the event handled.
        onBackPressed();
        return true;
    }
}
