package com.fenvozo.smartlink.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.WcsLoginActivity;
import com.fenvozo.smartlink.ui.group.GroupListActivity;

import app.data.AppPreferences;

/**
 * Entry for a user without a session: sign in, or try the app in demo mode.
 */
public class LandingActivity extends AppCompatActivity {

    /** Opened by the splash for a deep link with LANDING_PAGE_ACTION = "GO_LOGIN". */
    public static final String LANDING_PAGE_ACTION = "LANDING_PAGE_ACTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_activity);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        findViewById(R.id.demo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDemo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A deep link goes straight on to sign-in, once
        if ("GO_LOGIN".equals(getIntent().getStringExtra(LANDING_PAGE_ACTION))) {
            // Removing the extra stops a later resume, such as returning from sign-in, from
            // opening sign-in again.
            getIntent().removeExtra(LANDING_PAGE_ACTION);
            openLogin();
        }
    }

    /** Sign-in through the SSO module. */
    public void openLogin() {
        startActivity(new Intent(Intent.ACTION_VIEW, null, this, WcsLoginActivity.class));
    }

    /**
     * The demo's only entry: the DWH requests are answered on the device from here on.
     */
    public void openDemo() {
        // Set before the group list starts, so its first requests already run in demo mode.
        AppPreferences.setDemoMode(this, true);
        // The landing screen stays in the back stack, so back from the group list returns here.
        Intent intent = new Intent(Intent.ACTION_VIEW, null, this, GroupListActivity.class);
        startActivity(intent);
    }
}
