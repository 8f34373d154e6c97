/*
 * Shows and edits the signed-in user's account settings: it loads the user from the server on each
 * start, fills the form, and on save checks the fields and sends the changed user back. Location
 * fields such as address, latitude, longitude and time zone are inherited from
 * LocationPickerFragment. They are filled from the loaded user and updated by the address
 * autocomplete through onLocationUpdated. The business section is delegated to BusinessFormHelper,
 * which reports edits through onFormChanged to toggle the save action. Deleting the account goes
 * through a confirmation dialog and DeleteAccountClickListener, and saving goes through
 * AccountUpdateCallback.
 */
package app.settings2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import app.browser.BrowserLauncher;
import app.data.AppPreferences;
import app.errors.BrowserLaunchException;
import app.ui.LocationPickerFragment;
import app.ui.ProgressDialogHelper;
import app.ui.SmartlinkDialogFragment;
import app.ui.TitledDialogBuilder;
import strings.StringUtils;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.BusinessEnum;
import com.fenvozo.smartlink.model.user.JobEnum;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.fenvozo.smartlink.ui.signup.BusinessFormHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class AccountSettingsFragment extends LocationPickerFragment implements SmartlinkDialogFragment, BusinessFormHelper.FormChangeListener {
    public static final String TAG2 = AccountSettingsFragment.class.getSimpleName();

    public View rootView;
    public View loadingView;
    public View settingsView;

    /**
     * Null until the first load succeeds; canSave treats null as nothing to validate and returns
     * true without touching the form.
     */
    public User user;

    public TextView firstNameView;
    public TextView lastNameView;
    public TextView emailView;
    public TextView addressView;
    public TextView applicationNameView;

    /**
     * Built once per view creation and reused by every onStart, so each return to the screen
     * reloads the user.
     */
    public UserApi.GetUserRequest userApiRequest;

    public BusinessFormHelper userInfoPresenter;
    public Menu optionsMenu;

    /**
     * Starts true so save is allowed before the business form reports anything; recomputed by
     * onFormChanged and applied both to the menu item and inside canSave.
     */
    public boolean saveEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onPrepareOptionsMenu runs and the save item can be enabled or disabled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userApiRequest = new UserApi.GetUserRequest(true);

        View view = inflater.inflate(R.layout.settings_account_fragment, container, false);
        rootView = view;

        loadingView = view.findViewById(R.id.loading_view);
        settingsView = view.findViewById(R.id.settings_view);

        firstNameView = view.findViewById(R.id.first_name);
        lastNameView = view.findViewById(R.id.last_name);
        emailView = view.findViewById(R.id.email);
        addressView = view.findViewById(R.id.address);

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the autocomplete with the current text; the chosen place comes back by
                // updating the inherited fields and calling onLocationUpdated.
                openAutocomplete(addressView.getText().toString());
            }
        });
        applicationNameView = view.findViewById(R.id.application_name);

        Button deleteAccountButton = view.findViewById(R.id.delete_account_button);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, R.layout.dialog_disable_account_message);
                builder.setTitleResource(R.string.settings_account_delete_account);
                builder.setNeutralButton(R.string.cancel, null);
                // Only the positive button deletes; the neutral button has a null listener, so it
                // just closes the dialog.
                builder.setPositiveButton(R.string.settings_account_delete_confirm, new DeleteAccountClickListener(AccountSettingsFragment.this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        Button idmsProfileButton = view.findViewById(R.id.idms_user_profile_button);
        idmsProfileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                try {
                    // The URL is built by formatting the composition resource with the scheme and
                    // profile host resources.
                    BrowserLauncher launcher = BrowserLauncher.INSTANCE;
                    //Open user profile in IdMS web interface for user to update his user data
                    launcher.openUrl(getActivity(), getString(R.string.idms_redirect_composition, getString(R.string.idms_redirect_scheme), getString(R.string.idms_redirect_profile_host)));
                } catch (BrowserLaunchException e) {
                    // launch failures are ignored
                }
            }
        });

        // In demo mode the profile button stays visible but cannot be pressed.
        idmsProfileButton.setEnabled(!AppPreferences.isDemoMode(getActivity()));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        getTracker().trackScreen(R.string.screen_settings_account);

        // The request is wrapped with no cache key and a zero cache duration.
        getSpiceManager().execute(new CachedSpiceRequest<>(userApiRequest, null, 0L), new ApiCallback<User>(getActivity()) {
            @Override
            public void onSuccess(User user) {
                loadingView.setVisibility(View.GONE);
                settingsView.setVisibility(View.VISIBLE);

                AccountSettingsFragment.this.user = user;

                emailView.setText(user.getEmailAddress());
                firstNameView.setText(user.getFirstName());
                lastNameView.setText(user.getLastName());
                addressView.setText(user.getStreetAddress());

                // Copies the stored location into the inherited fields so canSave can validate and
                // write them back even if the user never picks a new address.
                latitude = user.getLatitude();
                longitude = user.getLongitude();
                address = user.getStreetAddress();

                // A disabled view no longer delivers clicks, so a non-editable address cannot open
                // the autocomplete.
                if (!user.isAddressEditable()) {
                    addressView.setEnabled(false);
                }

                postalCode = user.getPostalCode();
                city = user.getCityName();
                timeZoneId = user.getTimeZone();

                applicationNameView.setText(user.getApplicationName());
                country = user.getCountry();

                // Created only after a successful load; onFormChanged and the save path in canSave
                // dereference it, and canSave reaches that path only once user is set.
                userInfoPresenter = new BusinessFormHelper(rootView.findViewById(R.id.user_info_layout), AccountSettingsFragment.this, user);
            }

            @Override
            public void onFailure(SpiceException spiceException) {
                // The settings view stays hidden and user stays null, so a later save press just
                // returns true.
                Toast.makeText(getActivity(), R.string.settings_account_load_failure, Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLocationUpdated() {
        // address is the inherited field set by the location picker, so the label follows the
        // latest pick.
        addressView.setText(address);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        optionsMenu = menu;

        // Reapplies the flag each time the menu is prepared, because onFormChanged may have
        // changed it since.
        menu.findItem(R.id.save_action).setEnabled(saveEnabled);
    }

    @Override
    public boolean canSave() {
        if (user == null) {
            return true;
        }

        boolean valid = true;

        Resources resources = getResources();

        // Emptiness is judged on the visible text, while the completeness check reads the picker
        // fields; for example, an address with latitude set but an empty time zone fails as
        // invalid.
        if (StringUtils.isEmpty(addressView.getText().toString())) {
            addressView.setError(resources.getString(R.string.sign_up_step1_localisation_error_required));
            valid = false;
            addressView.requestFocus();
        } else if (!StringUtils.isEmpty(address) && (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude) || StringUtils.isEmpty(timeZoneId))) {
            // an address is set but its location data is incomplete
            addressView.setError(resources.getString(R.string.sign_up_step1_localisation_error_invalid));
            valid = false;
            addressView.requestFocus();
        }

        // Focus moves here only if the address passed, so focus lands on the first invalid field;
        // with both fields wrong, both show errors and the address gets focus.
        if (isBlank(applicationNameView.getText().toString())) {
            applicationNameView.setError(resources.getString(R.string.settings_application_name_empty));
            if (valid) {
                applicationNameView.requestFocus();
            }
            valid = false;
        }

        // Even with valid fields, an incomplete business selection blocks the save.
        valid = valid && saveEnabled;

        if (valid) {
            user.setLatitude(latitude);
            user.setLongitude(longitude);
            user.setStreetAddress(address);
            user.setPostalCode(postalCode);
            user.setCityName(city);
            user.setCountry(country);
            user.setTimeZone(timeZoneId);
            user.setApplicationName(applicationNameView.getText().toString());

            // The job is always set to business owner; the sector and its free text come from the
            // business form.
            user.setJob(JobEnum.BUSINESS_OWNER.wsKey);
            user.setBusinessSector(userInfoPresenter.getSelectedBusiness().wsKey);
            user.setOtherSector(userInfoPresenter.getPreciseText());

            // The dialog is handed to AccountUpdateCallback, which dismisses it on either outcome.
            final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(getActivity());

            getSpiceManager().execute(new CachedSpiceRequest<>(new UserApi.UpdateUserRequest(user), null, 0L), new AccountUpdateCallback(this, getActivity(), progressDialog));

            // Leaving the screen after a successful update is done by AccountUpdateCallback, not
            // by this return value.
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onFormChanged() {
        BusinessEnum selectedBusiness = userInfoPresenter.getSelectedBusiness();
        // For example, the SELECTOR placeholder gives false, and a sector that requires input with
        // empty precise text also gives false.
        saveEnabled = selectedBusiness != BusinessEnum.SELECTOR && !(selectedBusiness.isRequiresInput() && StringUtils.isEmpty(userInfoPresenter.getPreciseText()));
        // Expects onPrepareOptionsMenu to have stored the menu first.
        optionsMenu.findItem(R.id.save_action).setEnabled(saveEnabled);
    }

    // true when the text is empty or only whitespace
    private static boolean isBlank(String text) {
        // An empty string skips the loop and counts as blank; Character.isWhitespace also treats
        // tabs and newlines as blank, so "\t " returns true.
        for (int index = 0; index < text.length(); index++) {
            if (!Character.isWhitespace(text.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
