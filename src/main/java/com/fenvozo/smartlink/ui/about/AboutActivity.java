/*
 * Shows the about layout under a toolbar whose up arrow goes back, and opens the licences dialog
 * from its button.
 */
package com.fenvozo.smartlink.ui.about;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.fenvozo.smartlink.R;

import app.ui.ConnectionActivity;
import ui.licenses.LicensesDialogFragment;

/**
 * About screen, opened from the settings menu; offers the open source licences.
 */
public class AboutActivity extends ConnectionActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_title);

        findViewById(R.id.about_licenses_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The "licenses" tag names the dialog fragment in the fragment manager.
                new LicensesDialogFragment().show(getSupportFragmentManager(), "licenses");
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Going up behaves like the back button; returning true marks the event handled.
        onBackPressed();
        return true;
    }
}
