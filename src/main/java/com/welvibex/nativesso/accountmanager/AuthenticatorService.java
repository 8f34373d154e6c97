package com.welvibex.nativesso.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes the SSO account type's {@link Authenticator} to the AccountManager (manifest entry with
 * the android.accounts.AccountAuthenticator action and res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // One Authenticator per service instance. Every bind returns its binder, so all
        // AccountManager calls share it.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
