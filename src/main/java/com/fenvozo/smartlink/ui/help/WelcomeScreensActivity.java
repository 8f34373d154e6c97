/*
 * Shows the welcome layout once; its continue button records that it was seen and moves on to the
 * landing screen.
 */
package com.fenvozo.smartlink.ui.help;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.landing.LandingActivity;

/**
 * Shown on the first start: once seen (pref welcomeSaw) the splash goes to the landing screen.
 */
public class WelcomeScreensActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screens_activity);
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, and apply() saves it in the background.
                PreferenceManager.getDefaultSharedPreferences(WelcomeScreensActivity.this).edit()
                        .putBoolean("welcomeSaw", true)
                        .apply();
                startActivity(new Intent(WelcomeScreensActivity.this, LandingActivity.class));
                // Finishing removes the welcome screen from the back stack, so Back from the
                // landing screen does not return to it.
                finish();
            }
        });
    }
}
