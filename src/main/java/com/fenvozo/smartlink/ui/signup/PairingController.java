/*
 * Drives the device-pairing request for the sign-up fragments and reacts to its outcome. A
 * fragment that implements PairingControllerListener owns one controller. The controller casts
 * that listener back to Fragment to reach its activity, strings and fragment manager, so the
 * listener must be a Fragment attached to an activity. submitPairing fills the DevicePairing and
 * calls registerDevice, which shows a non-cancelable progress dialog held in progressDialog and
 * sends the register request. Success stores the device's location fields and goes on to
 * fetchUserInfo, while failure maps the server error code to a dialog. retryRegistration re-polls
 * the user through fetchUserInfo, counting attempts in retries, and showError re-enables submit
 * each time it runs.
 */
package com.fenvozo.smartlink.ui.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.device.Device;
import com.fenvozo.smartlink.model.device.DevicePairing;
import com.fenvozo.smartlink.model.common.SmartlinkError;
import com.fenvozo.smartlink.model.signup.SignUpErrorCode;
import com.fenvozo.smartlink.model.user.UserInfo;
import com.fenvozo.smartlink.network.dwh.api.DeviceApi;
import com.fenvozo.smartlink.network.dwh.api.UserApi;

import app.ui.TitledDialogBuilder;
import app.api.ApiCallback;
import app.data.UserDataCleaner;
import app.api.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import retrofit.RetrofitError;

import java.util.Objects;

public class PairingController {

    public static final int ZERO = 0;

    /**
     * Callbacks the hosting fragment supplies: the request manager used for each call, and hooks
     * to re-enable its submit control or to report finish or cancel. The implementations in this
     * package are Fragments, which the casts in this class rely on.
     */
    public interface PairingControllerListener {
        SpiceManager getRequestManager();
        void onStepCancelled();
        void enableSubmit();
        void onSignUpFinished();
    }

    public final PairingControllerListener listener;
    /**
     * Holds the progress dialog currently shown, or null; registerDevice replaces it each time and
     * dismissProgress clears it.
     */
    public AlertDialog progressDialog = null;
    /**
     * Filled by the hosting fragment from its own listener just before each submit.
     */
    public UserInfo userInfo;
    /**
     * Counts retryRegistration calls; a new controller starts at 0.
     */
    public int retries;

    public PairingController(PairingControllerListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Static so the anonymous callbacks and the retry path can close the dialog. When no dialog is
     * shown it does nothing, and nulling the field makes a second call a no-op.
     */
    public static void dismissProgress(PairingController instance) {
        AlertDialog progressDialog = instance.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            instance.progressDialog = null;
        }
    }

    /**
     * Writes the MAC and catch phrase into the caller's DevicePairing, stamps it with this app's
     * name string, then registers it. catchPhrase may be null, which the device-entry fragment
     * passes.
     */
    public final void submitPairing(DevicePairing devicePairing, String macAdress, String catchPhrase) {
        devicePairing.setMacAddress(macAdress);
        devicePairing.setCatchPhrase(catchPhrase);
        devicePairing.setApplicationName(((Fragment) listener).getString(R.string.app_name));

        registerDevice(devicePairing);
    }

    public final void registerDevice(final DevicePairing devicePairing) {
        // Any earlier progress dialog is closed first, so a forced re-registration from the
        // confirmation dialog does not stack two of them.
        dismissProgress(this);

        TitledDialogBuilder progressDialogBuilder =
                new TitledDialogBuilder(((Fragment) listener).getActivity(), null, R.layout.dialog_in_progress);
        progressDialogBuilder.setTitleResource(R.string.progress_title);
        progressDialogBuilder.setMessageResource(R.string.progress_message);
        // The user cannot dismiss this dialog while the request runs; the code here closes it on
        // failure or when retries run out.
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.build();
        progressDialog.show();

        SpiceManager requestExecutor = listener.getRequestManager();
        DeviceApi.RegisterDeviceRequest request = new DeviceApi.RegisterDeviceRequest(devicePairing);
        ApiCallback callback = new ApiCallback(((Fragment) listener).getActivity()) {

            @Override
            public void onSuccess(Object data) {
                Device device = (Device) data;

                // Clears focus and hides the keyboard only if some view still has focus, so no
                // soft input is left open once pairing succeeds.
                View view = ((Fragment) listener).getActivity().getCurrentFocus();


                if (view != null) {
                    view.clearFocus();
                    InputMethodManager imm =
                            (InputMethodManager) ((Fragment) listener).getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                FragmentActivity context = ((Fragment) listener).getActivity();
                String userTimeZoneId = device.getTimeZone();
                String userLatitude = device.getLatitude();
                String userLongitude = device.getLongitude();
                String currentCountry = device.getCountry();

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

                // A change in any one of time zone, latitude, longitude or country, compared with
                // the stored values, wipes local user data before the new values are written. A
                // key missing from preferences is compared as the empty string.
                if (!sharedPrefs.getString("userTimeZoneId", "").equals(userTimeZoneId)
                        || !sharedPrefs.getString("userLatitude", "").equals(userLatitude)
                        || !sharedPrefs.getString("userLongitude", "").equals(userLongitude)
                        || !sharedPrefs.getString("userCountry", "").equals(currentCountry)) {
                    UserDataCleaner.clearUserData(context);
                }

                // apply() makes the new values visible in memory at once and writes them to disk
                // in the background.
                sharedPrefs
                        .edit()
                        .putString("userTimeZoneId", userTimeZoneId)
                        .putString("userLatitude", userLatitude)
                        .putString("userLongitude", userLongitude)
                        .putString("userCountry", currentCountry)
                        .putString("applicationName", device.getApplicationName())
                        .apply();

            // Pairing alone does not end sign-up; the progress dialog stays up while the user is
            // fetched next.
            fetchUserInfo(PairingController.this);
            }

            @Override
            public void onFailure(SpiceException error) {
                dismissProgress(PairingController.this);
                SmartlinkError serverError = null;
                try {
                    // The error body is read only if the cause is a RetrofitError whose body
                    // parses as SmartlinkError. Any cast or parse failure is swallowed and leaves
                    // serverError null, which gives code 0 on the next line.
                    RetrofitError cause = (RetrofitError) error.getCause();
                    serverError = (SmartlinkError) cause.getBodyAs(SmartlinkError.class);
                } catch (Exception ignored) {}
                int code = serverError == null ? 0 : serverError.getErrorCode();
                if (code == SignUpErrorCode.HOME_CONTROLLER_ALREADY_LINKED) {
                    // An already-linked controller does not end in an error: the user is asked
                    // whether to force creation. The dialog gets this controller directly, and for
                    // recreation it also gets the listener as its target fragment and the pairing
                    // under "signUp". Submit stays disabled until the user answers.
                    ForceCreationDialogFragment dialog = new ForceCreationDialogFragment();
                    dialog.presenter = PairingController.this;
                    dialog.setTargetFragment((Fragment) listener, 0);
                    Bundle args = new Bundle();
                    args.putSerializable("signUp", devicePairing);
                    dialog.setArguments(args);
                    dialog.show(((Fragment) listener).getParentFragmentManager(), "ForceCreationDialogFragment");
                } else if (code == SignUpErrorCode.HOME_CONTROLLER_NOT_FOUND) {
                    showError(R.string.sign_up_error_not_found);
                } else if (code == SignUpErrorCode.HOME_CONTROLLER_NOT_ACCESSIBLE) {
                    showError(R.string.sign_up_error_not_accessible);
                } else if (code == SignUpErrorCode.WRONG_CATCH_PHRASE) {
                    showError(R.string.sign_up_error_wrong_catch_phrase);
                } else if (code == SignUpErrorCode.DUPLICATE_EMAIL_CONFIRMED
                        || code == SignUpErrorCode.DUPLICATE_EMAIL_NOT_CONFIRMED) {
                    showError(R.string.sign_up_error_duplicate_email);
                } else {
                    // Any code not listed above gets the generic message.
                    showError(R.string.sign_up_error_default);
                }
            }

        };
        // Fails with NullPointerException when the listener supplies no request manager, before
        // anything is sent.
        Objects.requireNonNull(requestExecutor);
        requestExecutor.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
    }

    /**
     * Static so that code holding only the controller, such as the retry Runnable, can call it.
     * Requests the user with the flag FALSE and hands the result to RegisterCallback with this
     * controller. requireContext throws IllegalStateException if the listener fragment is no
     * longer attached.
     */
    public static void fetchUserInfo(PairingController instance) {
        SpiceManager tmp = instance.listener.getRequestManager();
        UserApi.GetUserRequest request = new UserApi.GetUserRequest(Boolean.FALSE);
        RegisterCallback callback = new RegisterCallback(instance, ((Fragment) instance.listener).requireContext());

        Objects.requireNonNull(tmp);
        tmp.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
    }

    /**
     * Polls the user again 3 s later, off the UI thread's current turn; gives up after 10 tries.
     */
    public static void retryRegistration(final PairingController instance) {
        // Pre-increment: on a new controller, calls 1 through 10 each schedule a poll. The
        // eleventh call finds 11 > 10, closes the progress dialog and shows the default error.
        if (++instance.retries > 10) {
            dismissProgress(instance);
            instance.showError(R.string.sign_up_error_default);
            return;
        }
        // Posting to the main looper runs fetchUserInfo on the UI thread 3000 ms later. The
        // isAdded check skips that poll, and with it the rest of the chain, if the fragment was
        // removed in the meantime.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((Fragment) instance.listener).isAdded()) fetchUserInfo(instance);
            }
        }, 3000L);
    }

    /**
     * The dialog goes on the listener fragment's parent fragment manager. Re-enabling submit
     * afterwards lets the user try again after any error.
     */
    public final void showError(int messageId) {
        ErrorDialog.newInstance(messageId).show(((Fragment) listener).getParentFragmentManager(), "ErrorDialogFragment");

        listener.enableSubmit();
    }

    /**
     * The message id is kept in the arguments rather than a field, so a recreated instance still
     * shows the same text; create instances through newInstance.
     */
    public static class ErrorDialog extends DialogFragment {
        public static ErrorDialog newInstance(int messageId) {
            ErrorDialog instance = new ErrorDialog();
            Bundle args = new Bundle();
            args.putInt("messageId", messageId);
            instance.setArguments(args);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            int messageId = getArguments().getInt("messageId");

            TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);

            builder.setTitleResource(R.string.sign_up_error_title);
            builder.setIconFromAttr(3);
            builder.setMessageResource(messageId);
            builder.setPositiveButton(R.string.ok, null);

            return builder.build();
        }
    }

    /**
     * presenter is set before showing; a recreated dialog rebuilds it from the target fragment. The
     * arguments must hold the DevicePairing under "signUp". "No" only re-enables submit. "Yes" marks the pairing for forced creation and
     * registers it again, which shows a new progress dialog.
     */
    public static class ForceCreationDialogFragment extends DialogFragment {
        public PairingController presenter;

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            if (presenter == null) {
                // A rebuilt controller starts with retries at 0 and no progress dialog.
                presenter = new PairingController((PairingControllerListener) getTargetFragment());
            }
            TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);

            builder.setTitleResource(R.string.sign_up_force_creation_title);
            builder.setIconFromAttr(3);
            builder.setMessageResource(R.string.sign_up_force_creation_message);
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ForceCreationDialogFragment.this.presenter.listener.enableSubmit();
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DevicePairing devicePairing =
                            (DevicePairing) ForceCreationDialogFragment.this.getArguments().getSerializable("signUp");

                    devicePairing.enableForceCreation();

                    presenter.registerDevice(devicePairing);
                }
            });

            return builder.build();
        }
    }

}
