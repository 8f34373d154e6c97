/*
 * Replaces Robolectric's AccountManager for addAccount and both getAuthToken variants. Each call
 * writes the caller's package name into the options and returns a Future at once. It then posts a
 * task to the main looper that finds this package's ACTION_AUTHENTICATOR_INTENT service, builds it
 * with Robolectric, binds it and sends the request together with a response object. That response
 * either starts the authenticator's KEY_INTENT from the caller's activity, leaving the future
 * pending, or completes the future. The future runs the caller's callback on the given handler, or
 * on the main looper, so tests must idle that looper.
 */
package com.fenvozo.smartlink.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Test helper: Robolectric's AccountManager keeps accounts but never asks an authenticator. This one
 * sends addAccount/getAuthToken, as Android does, to the authenticator that the manifest's
 * android.accounts.AccountAuthenticator service binds, and starts the KEY_INTENT it answers from
 * the caller's activity.
 */
@Implements(AccountManager.class)
public class AuthenticatorAccountManager extends ShadowAccountManager {

    /**
     * One authenticator call, made once the service is bound; the response passed in is the one
     * that completes this request's future.
     */
    interface Request {
        void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /**
     * Forwards the arguments unchanged to the authenticator's addAccount; options must not be
     * null, because call writes the package name into it before anything is posted.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return call(options, activity, callback, handler,
                (a, r) -> a.addAccount(r, accountType, authTokenType, features, options));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return call(options, activity, callback, handler, (a, r) -> a.getAuthToken(r, account, authTokenType, options));
    }

    /**
     * This variant has no activity, so a KEY_INTENT answer is not started but becomes the future's
     * result bundle as it is; notifyAuthFailure is not used.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return call(options, null, callback, handler, (a, r) -> a.getAuthToken(r, account, authTokenType, options));
    }

    @Implementation
    protected boolean setAccountVisibility(Account account, String packageName, int visibility) {
        // Records nothing and reports success.
        return true;
    }

    private AccountManagerFuture<Bundle> call(Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler, Request request) {
        Context context = RuntimeEnvironment.getApplication();
        // Added in place to the caller's own bundle, which the request lambdas then pass on to the
        // authenticator.
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, context.getPackageName());
        // Without a handler the callback runs on the main looper, so it only fires when a test
        // idles that looper, as SignInTest's waitFor does.
        Future future = new Future(callback, handler == null ? new Handler(Looper.getMainLooper()) : handler);
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                // A null result reaches the future as a successful null bundle, not as an error.
                Intent intent = result == null ? null : result.getParcelable(AccountManager.KEY_INTENT);
                // With an activity the intent is started and the future stays undone until the
                // authenticator answers again through this same response object.
                if (intent != null && activity != null) {
                    activity.startActivity(intent);
                } else {
                    future.done(result, null);
                }
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // The numeric code is dropped; only the message reaches the caller, thrown from
                // getResult.
                future.done(null, new AuthenticatorException(message));
            }
        };
        // like the system service, the authenticator is reached asynchronously (on the main thread here)
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any failure here, e.g. no matching service so that info is null, or a class that
            // cannot be loaded, lands in the catch and fails the future instead of escaping from
            // the looper task.
            try {
                Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
                ResolveInfo info = context.getPackageManager().resolveService(bind, 0);
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                // create() runs the service's onCreate before onBind; a new service instance is
                // built for every request.
                Service service = Robolectric.buildService(type, bind).create().get();
                request.send(IAccountAuthenticator.Stub.asInterface(service.onBind(bind)), response);
            } catch (Exception e) {
                future.done(null, new AuthenticatorException(e));
            }
        });
        return future;
    }

    /**
     * One-shot answer for a single request; done sets result and error under the lock, and the
     * volatile flag lets isDone see them from other threads.
     */
    static final class Future implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private volatile boolean done;
        private Bundle result;
        private AuthenticatorException error;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * A second answer throws, so each request must end through exactly one of onResult without
         * a started intent, onError, or the catch.
         */
        synchronized void done(Bundle result, AuthenticatorException error) {
            if (done) {
                throw new IllegalStateException("answered twice");
            }
            this.result = result;
            this.error = error;
            done = true;
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is refused, so the request is never cut short.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws AuthenticatorException {
            // Does not wait: before done it returns null, so callers check isDone or use the
            // callback first.
            if (error != null) {
                throw error;
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
            // The timeout is ignored and this returns at once, like the untimed version.
            return getResult();
        }
    }
}
