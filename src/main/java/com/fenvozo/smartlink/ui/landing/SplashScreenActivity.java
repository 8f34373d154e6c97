package com.fenvozo.smartlink.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.help.WelcomeScreensActivity;

import auth.TokenStore;

/**
 * The launcher: opens the group list with a session, otherwise the landing screen (the welcome
 * screens the first time), then finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        openNextScreen(hasSession());
    }

    /**
     * Until the SSO module is in the build (auth.ActivityCallback asks it for the token), a stored
     * access token counts as the session.
     */
    public boolean hasSession() {
        return TokenStore.getAccessToken(this) != null;
    }

    /** The same choice as auth.ActivityCallback makes for the splash. */
    public void openNextScreen(boolean signedIn) {
        Intent intent;
        if (signedIn) {
            intent = new Intent(Intent.ACTION_VIEW)
                    .setClassName(this, "com.fenvozo.smartlink.ui.group.GroupListActivity");
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("welcomeSaw", false)) {
            intent = new Intent(Intent.ACTION_VIEW, null, this, LandingActivity.class);
            if (!TextUtils.isEmpty(getIntent().getDataString())) {
                intent.putExtra(LandingActivity.LANDING_PAGE_ACTION, "GO_LOGIN");
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, null, this, WelcomeScreensActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
