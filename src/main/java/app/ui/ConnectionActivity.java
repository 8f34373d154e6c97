/*
 * Base activity that tracks backend reachability, app compatibility, maintenance notices, network
 * state and device connection, and shows each of them as a blocking dialog or a connection banner.
 * The lifecycle drives it: onCreate builds the receivers, onStart starts both request managers and
 * the alive check, onResume registers the receivers and syncs the no-network dialog, onPause
 * unregisters them and onStop stops the managers. Network broadcasts trigger the compatibility and
 * maintenance checks. Their results go into static fields and shared preferences, which the show
 * methods read back. The alive and maintenance checks repeat through one-minute Timer tasks, and
 * the static aliveCheckRunning flag stops a second alive check from starting while one is in
 * progress. Storage-gated commands wait in a static map of callbacks keyed by permission request
 * code.
 */
package app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import app.api.SpiceManager;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.api.ApiCallback;
import app.version.VersionUtils;
import com.lokalise.sdk.LokaliseContextWrapper;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.model.group.GroupConnectionState;
import com.fenvozo.smartlink.model.wiser.Compatibility;
import com.fenvozo.smartlink.model.wiser.MaintenanceFullMessage;
import com.fenvozo.smartlink.network.dwh.api.AliveApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.fenvozo.smartlink.network.wiser.api.CompatibilityApi;
import com.fenvozo.smartlink.network.wiser.api.MaintenanceApi;
import com.fenvozo.smartlink.network.wiser.service.WiserSpiceService;
import com.fenvozo.smartlink.service.device.DeviceService;
import com.fenvozo.smartlink.service.network.NetworkConnectionBroadcastReceiver;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ConnectionActivity extends AppCompatActivity
        implements SpiceManager.SpiceConnectionListener {
    /**
     * Commands waiting for a storage permission grant, keyed by the request code given to
     * requestPermissions. The map is static, so codes stay distinct across activity instances in
     * the process.
     */
    public static final HashMap<Integer, Runnable> pendingPermissionCallbacks = new HashMap<>();

    /**
     * Last maintenance response from a successful checkMaintenance, shared by all activities; it
     * stays null until the first success.
     */
    public static MaintenanceFullMessage maintenanceMessage = null;
    /**
     * Only a successful alive check sets this, to true when the reply is not "alive"; an
     * alive-check error leaves it unchanged.
     */
    public static volatile boolean connectionUnavailable = false;
    /**
     * True while an alive check or its pending one-minute retry is in flight, so startAliveCheck
     * ignores other calls; the retry tasks clear it on their Timer thread.
     */
    public static volatile boolean aliveCheckRunning = false;

    /**
     * Both managers are started in onStart and stopped in onStop; wiserManager carries the
     * compatibility and maintenance requests.
     */
    public final SpiceManager dwhManager = new SpiceManager(DwhSpiceService.class);
    public final SpiceManager wiserManager = new SpiceManager(WiserSpiceService.class);
    public NetworkReceiver networkReceiver;
    public SlConnectionReceiver slReceiver;
    /**
     * Banner view tracked by showConnectionBanner; it is set once found in the layout and cleared
     * again when the banner is hidden.
     */
    public View connectionLostView = null;
    /**
     * Starts true so the first announcement outside maintenance can appear; showMaintenanceDialog
     * clears it after one pass, and a successful checkMaintenance outside maintenance sets it from
     * isNewMaintenance.
     */
    public boolean maintenanceDialogShown = true;

    /**
     * Makes the unavailable dialog match connectionUnavailable. The lookup by tag first keeps
     * repeated calls from stacking a second copy: a missing dialog is shown non-cancelable while
     * the flag is set, and an existing one is dismissed once the flag clears.
     */
    public void showUnavailableDialog() {
        FragmentManager fm = getSupportFragmentManager();
        UnavailableDialogFragment dialogFragment = (UnavailableDialogFragment)
                fm.findFragmentByTag("UnavailableDialogFragment");

        if (connectionUnavailable) {
            if (dialogFragment == null) {
                dialogFragment = new UnavailableDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(fm, "UnavailableDialogFragment");
            }
        } else {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog(false, false);
            }
        }
    }

    /**
     * Same tag-lookup pattern, driven by the blockingUpdate preference that checkCompatibility
     * writes; with no stored value the default false dismisses any existing dialog and shows
     * nothing.
     */
    public void showForceUpgradeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        UpdateRequiredDialogFragment dialogFragment = (UpdateRequiredDialogFragment) fm
                .findFragmentByTag("ForceUpgradeDialogFragment");
        boolean blockingUpdate = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("blockingUpdate", false);
        if (blockingUpdate) {
            if (dialogFragment == null) {
                dialogFragment = new UpdateRequiredDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(fm, "ForceUpgradeDialogFragment");
            }
        } else {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog(false, false);
            }
        }
    }

    /**
     * Ongoing maintenance shows a non-cancelable dialog with the selected message. Otherwise an
     * existing dialog is dismissed, or, when none is on screen, a cancelable announcement is
     * offered while maintenanceDialogShown is true.
     */
    public void showMaintenanceDialog() {
        FragmentManager fm = getSupportFragmentManager();
        MaintenanceDialogFragment dialogFragment = (MaintenanceDialogFragment)
                fm.findFragmentByTag("MaintenanceDialogFragment");
        if (maintenanceMessage != null && maintenanceMessage.isMaintenance()) {
            if (dialogFragment == null) {
                String message = maintenanceMessage.getSelectedMessage();
                MaintenanceDialogFragment dialog = new MaintenanceDialogFragment();
                dialog.message = message;
                dialog.setCancelable(false);
                dialog.show(fm, "MaintenanceDialogFragment");
            }
        } else {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog(false, false);
            } else {
                // An announcement outside of an ongoing maintenance can be dismissed and is shown only once
                if (maintenanceDialogShown) {
                    // An announcement needs a non-null, non-empty message; an empty one shows
                    // nothing but still uses up the one-time flag below.
                    if (maintenanceMessage.getSelectedMessage() != null && !maintenanceMessage.getSelectedMessage().equals("")) {
                        String message = maintenanceMessage.getSelectedMessage();
                        MaintenanceDialogFragment dialog = new MaintenanceDialogFragment();
                        dialog.message = message;
                        dialog.setCancelable(true);
                        dialog.show(fm, "MaintenanceDialogFragment");
                    }
                }

                // Cleared whether or not a dialog appeared, so later calls stay silent until
                // checkMaintenance sets the flag again.
                maintenanceDialogShown = false;

            }
        }
    }

    /**
     * Demo mode counts as connected, so this method never shows the dialog in demo mode; otherwise
     * the dialog is shown non-cancelable while AppPreferences reports no network.
     */
    public void showNoNetworkDialog() {
        FragmentManager fm = getSupportFragmentManager();
        NoNetworkDialogFragment dialogFragment = (NoNetworkDialogFragment)
                fm.findFragmentByTag("NoNetworkDialogFragment");

        if (AppPreferences.isNetworkConnected(this) || AppPreferences.isDemoMode(this)) {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog(false, false);
            }
        } else {
            if (dialogFragment == null) {
                dialogFragment = new NoNetworkDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(fm, "NoNetworkDialogFragment");
            }
        }
    }

    /**
     * Each check builds its own DwhSpiceService manager, starts it here and stops it in both
     * callbacks, so it does not depend on dwhManager.
     */
    public void startAliveCheck() {
        if (!aliveCheckRunning) {
            // The flag is set before the request goes out, so a call arriving while the reply is
            // pending returns at once.
            aliveCheckRunning = true;

            final SpiceManager executor = new SpiceManager(DwhSpiceService.class);
            executor.start(this);

            // The request is wrapped with a null cache key and zero cache duration, so no cached
            // reply stands in for a live check.
            executor.execute(new CachedSpiceRequest<>(new AliveApi.GetAliveRequest(), null, 0L), new ApiCallback(this) {
                @Override
                public void onError(
                        
                        SpiceException e) {
                    // An error leaves connectionUnavailable as it was, so retries continue only
                    // when an earlier reply already marked the backend unavailable. For example, a
                    // first check that fails keeps the flag false, shows nothing and ends the
                    // chain.
                    executor.stop();
                    showUnavailableDialog();
                    // Retry every minute while the backend is unavailable
                    if (connectionUnavailable) {
                        // This anonymous task does the same as AliveRetryTask: one minute (60000
                        // ms) later, on the Timer's thread, it clears the guard and starts a new
                        // check.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                aliveCheckRunning = false;
                                startAliveCheck();
                            }
                        }, 60000);
                    } else {
                        // Clearing the guard ends this chain, so the next onStart can begin a new
                        // one.
                        aliveCheckRunning = false;
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    String result = (String) obj;
                    executor.stop();
                    // The comparison ignores case, so "Alive" or "ALIVE" counts as up; any other
                    // reply, including null, marks the backend unavailable.
                    connectionUnavailable = !"alive".equalsIgnoreCase(result);
                    showUnavailableDialog();
                    if (connectionUnavailable) {
                        Timer timer = new Timer();
                        // aliveCheckRunning stays true through the minute of waiting, so an
                        // onStart in between starts no second chain.
                        timer.schedule(new AliveRetryTask(ConnectionActivity.this), 60000);
                    } else {
                        aliveCheckRunning = false;
                    }
                }
            });
        }
    }

    /**
     * Runs on wiserManager, which onStart starts and onStop stops; NetworkReceiver calls it on
     * each broadcast that arrives while the network is connected.
     */
    public void checkCompatibility() {
        wiserManager.execute(new CachedSpiceRequest<>(new CompatibilityApi.CompatibilityTask(), null, 0L), new ApiCallback(this) {
            @Override
            public void onError(
                    
                    SpiceException e) {
                // On failure the dialog is refreshed from the blockingUpdate value stored by an
                // earlier success.
                showForceUpgradeDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                Compatibility result = (Compatibility) obj;
                // An update is blocking when this app version is older than the required one
                boolean blockingUpdate = VersionUtils.compareVersions("4.6.2", result.getSlVersion()) < 0;
                // The flag is committed before showForceUpgradeDialog reads it back. It stays
                // stored for later error paths and for other activities.
                PreferenceManager.getDefaultSharedPreferences(ConnectionActivity.this).edit()
                        .putBoolean("blockingUpdate", blockingUpdate).commit();
                showForceUpgradeDialog();
            }
        });
    }

    /**
     * Fetches the maintenance message into the static field and, after each success, polls again a
     * minute later. On error it re-shows the last known message, and it retries only while that
     * message reports not-ok and an announcement is still pending.
     */
    public void checkMaintenance() {
        wiserManager.execute(new CachedSpiceRequest<>(new MaintenanceApi.MaintenanceTask(), null, 0L), new ApiCallback(this) {
            @Override
            public void onError(SpiceException e) {
                // Without an earlier successful response there is nothing to show and no retry is
                // scheduled.
                if (maintenanceMessage != null) {
                    showMaintenanceDialog();
                    if (maintenanceMessage.isNotOk() && maintenanceDialogShown) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                checkMaintenance();
                            }
                        }, 60000);
                    }
                }
            }

            @Override
            public void onSuccess(Object obj) {
                maintenanceMessage = (MaintenanceFullMessage) obj;
                // During maintenance the isNewMaintenance result is not stored, so
                // maintenanceDialogShown keeps its value. Outside maintenance that result decides
                // whether showMaintenanceDialog may offer an announcement.
                if (maintenanceMessage.isMaintenance()) {
                    maintenanceMessage.isNewMaintenance(getApplicationContext());
                } else {
                    maintenanceDialogShown = maintenanceMessage.isNewMaintenance(getApplicationContext());
                }

                showMaintenanceDialog();

                // Each success schedules the next check one minute later through
                // MaintenanceRetryTask.
                if (maintenanceMessage != null) {
                    Timer timer = new Timer();
                    timer.schedule(new MaintenanceRetryTask(ConnectionActivity.this), 60000);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered only while the activity is resumed and removed in onPause, so
        // only the visible activity reacts to broadcasts.
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);

        NetworkConnectionBroadcastReceiver.notifyNetworkState(this);
        // This action string must match NetworkReceiver's check exactly, or the receiver would
        // ignore every broadcast.
        localBroadcast.registerReceiver(networkReceiver,
                new IntentFilter("com.fenvozo.smartlink.service.networkBROADCAST_NETWORK_CONNECTION_STATE_CHANGED"));

        // slReceiver exists only when shouldRunDeviceService is true, so the same test guards its
        // creation, registration and unregistration.
        if (shouldRunDeviceService()) {
            // The banner is first synced with the stored group state, because state broadcasts
            // sent while paused were not received.
            showConnectionBanner(AppPreferences.isGroupConnected(this));
            localBroadcast.registerReceiver(slReceiver, DeviceService.connectionStateFilter());
            localBroadcast.registerReceiver(slReceiver, DeviceService.upgradeStateFilter());
        }

        // Called directly so the dialog matches the current network state even when no broadcast
        // arrives.
        showNoNetworkDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        dwhManager.start(this);
        wiserManager.start(this);

        dwhManager.connectionListener = this;
        // Every start asks for an alive check; the static guard makes it a no-op while a check or
        // retry is pending.
        startAliveCheck();
        if (shouldRunDeviceService()) {
            // Asks DeviceService to refresh its data each time the activity starts, except on
            // WcsLogoutActivity.
            startService(DeviceService.refreshDataIntent(this));
        }
    }

    public SmartlinkApplication getSmartlinkApplication() {
        // Throws ClassCastException if the application object is not a SmartlinkApplication.
        return (SmartlinkApplication) getApplication();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LokaliseContextWrapper before the activity uses it, so
        // resource lookups go through that wrapper.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
    }

    /**
     * Runs the command now when either storage permission is granted or the API level is below M
     * or from Q on;
     * otherwise it runs only after a grant.
     */
    public void runWithStoragePermission(Runnable command) {
        // From Android 10 exports need no storage permission, and from 13 it can't be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Pick a request code above every pending one
            int code = 38743544;
            // Example: with pending codes 38743544 and 38743545 the loop ends at 38743546 in
            // either iteration order; with no pending codes it keeps the starting value.
            for (int key : pendingPermissionCallbacks.keySet()) {
                if (code <= key)
                    code = key + 1;
            }
            // The command is stored before the request, because the answer arrives later in
            // onRequestPermissionsResult under this code.
            pendingPermissionCallbacks.put(code, command);
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Both permissions are asked for together, but onRequestPermissionsResult checks only
            // the first result, WRITE_EXTERNAL_STORAGE.
            requestPermissions(permissions, code);
        } else {
            // When no request is needed, the command runs right away on the caller's thread.
            command.run();
        }
    }

    public boolean shouldRunDeviceService() {
        // Returns false for WcsLogoutActivity and any subclass of it. Those activities get no
        // device-service refresh, no banner sync and no connection receiver.
        return !(this instanceof WcsLogoutActivity);
    }

    /**
     * Hides the banner only when one is already tracked, isConnected is true and neither
     * preference flag is set. Otherwise it looks the view up and picks a message. isConnected only
     * affects hiding; the message comes from the stored group state and flags.
     */
    public void showConnectionBanner(boolean isConnected) {
        // A backend issue or a site upgrade in progress keeps the banner visible.
        boolean backendIssue = AppPreferences.hasBackendIssue(this);
        boolean siteUpgrade = AppPreferences.hasSiteUpgrade(this);
        GroupConnectionState groupConnectionState = AppPreferences.getGroupConnectionState(this);
        if (connectionLostView != null && isConnected && !backendIssue && !siteUpgrade) {
            connectionLostView.setVisibility(View.GONE);
            connectionLostView = null;
        } else {
            // Example: a first call with isConnected true and no flags finds the view but matches
            // no branch, so the view stays as laid out. The reference is kept, so a later
            // connected call can hide it.
            connectionLostView = findViewById(R.id.connection_lost);
            // In layouts without the banner view this method does nothing.
            if (connectionLostView == null)
                return;
            TextView textView;
            // Branches run in priority order: disconnected group, site upgrade, backend issue,
            // partial connection. A disconnected group therefore takes precedence over the upgrade
            // or backend message, and a CONNECTED state with no flags changes nothing.
            if (groupConnectionState == GroupConnectionState.DISCONNECTED) {
                connectionLostView.setVisibility(View.VISIBLE);
                textView = findViewById(R.id.text_connection_lost);
                textView.setText(getResources().getString(R.string.snackbar_sl_not_connected));
            } else if (siteUpgrade) {
                connectionLostView.setVisibility(View.VISIBLE);
                textView = findViewById(R.id.text_connection_lost);
                textView.setText(getResources().getString(R.string.rfu_yellowbanner));
            } else if (backendIssue) {
                connectionLostView.setVisibility(View.VISIBLE);
                textView = findViewById(R.id.text_connection_lost);
                textView.setText(getResources().getString(R.string.cloud_slowness));
            } else if (groupConnectionState == GroupConnectionState.PARTIALLY_CONNECTED) {
                connectionLostView.setVisibility(View.VISIBLE);
                textView = findViewById(R.id.text_connection_lost);
                textView.setText(getResources().getString(R.string.PARTIAL_CONNECTION_LOST));
            }
        }
    }

    public void refreshConnectionBanner(boolean isConnected) {
        // SlConnectionReceiver calls this hook; since it is public and non-final, subclasses can
        // override it to react beyond the banner.
        showConnectionBanner(isConnected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receivers are built once per activity instance; slReceiver stays null when the
        // device service does not apply.
        networkReceiver = new NetworkReceiver();
        if (shouldRunDeviceService()) {
            slReceiver = new SlConnectionReceiver();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = SmartlinkApplication.rootCheckPassed;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);

        // Mirrors the registrations in onResume; the same shouldRunDeviceService test skips
        // slReceiver when it was never created.
        localBroadcast.unregisterReceiver(networkReceiver);
        if (shouldRunDeviceService()) {
            localBroadcast.unregisterReceiver(slReceiver);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored command runs only for a known code whose first result is granted; a denial or
        // an empty result array, as on a cancelled request, runs nothing.
        if (pendingPermissionCallbacks.containsKey(requestCode) &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingPermissionCallbacks.get(requestCode).run();
        }
    }

    @Override
    public void onStop() {
        // Both managers stop before super.onStop; the separate alive-check manager stops itself in
        // its own callbacks.
        dwhManager.stop();
        wiserManager.stop();

        super.onStop();
    }

    /**
     * Registered for both DeviceService filters. A connection change passes the broadcast's state
     * to the banner, reading a missing extra as connected. An upgrade change derives connectivity
     * from the stored group state, where anything but CONNECTED counts as disconnected.
     */
    public class SlConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED".equals(action)) {
                boolean isConnected = intent
                        .getBooleanExtra("slConnectionState", true);
                refreshConnectionBanner(isConnected);
            } else if ("com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED".equals(action)) {
                boolean connectedState = true;

                if (AppPreferences.getGroupConnectionState(context) != GroupConnectionState.CONNECTED)
                    connectedState = false;

                refreshConnectionBanner(connectedState);
            }
        }
    }

    /**
     * On each network state broadcast it re-runs the compatibility and maintenance checks when the
     * network is connected, then always syncs the no-network dialog.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.networkBROADCAST_NETWORK_CONNECTION_STATE_CHANGED"
                    .equals(action)) {
                if (AppPreferences.isNetworkConnected(context)) {
                    checkCompatibility();
                    checkMaintenance();
                }
                showNoNetworkDialog();
            }
        }
    }


}
