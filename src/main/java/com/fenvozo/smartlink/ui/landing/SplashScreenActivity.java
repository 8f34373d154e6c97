package com.fenvozo.smartlink.ui.landing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.smartlink.R;

import auth.ActivityCallback;
import idms.SeIdmsModule;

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
        // auth.ActivityCallback opens the next screen from the SSO module's token answer
        ActivityCallback callback = new ActivityCallback(this);
        // The splash finishes only in the answer, after the callback has opened the next screen. A
        // token is asked for again on every resume.
        SeIdmsModule.instance.nativeSSO.getToken(this, false, token -> {
            callback.invoke(token);
            finish();
        });
    }
}
