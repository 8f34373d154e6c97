/*
 * Settings screen with a pricing switch and a contract rate shown with its currency. The switch
 * starts from the saved preference. The contract is fetched in onStart only while none is held,
 * and its rate and currency then fill the views. canSave stores the switch at once, then either
 * allows closing straight away or sends a changed rate and keeps the screen open until the server
 * answers. On success the activity finishes; on failure the old rate is restored.
 */
package app.settings2;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import app.data.AppPreferences;
import app.ui.BaseFragment;
import app.ui.ProgressDialogHelper;
import app.ui.SmartlinkDialogFragment;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.settings.Settings;
import com.fenvozo.smartlink.model.settings.SettingsArray;
import com.fenvozo.smartlink.network.dwh.api.SettingsApi;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * Tariff settings: whether costs are shown instead of energy, and the rate of the electricity
 * consumption contract.
 */
public class PricingSettingsFragment extends BaseFragment implements SmartlinkDialogFragment {
    public CompoundButton pricingSwitch;
    public EditText rateView;
    public TextView currencyView;

    /**
     * Null until the first load succeeds. While it is null, canSave skips the rate and each
     * onStart fetches again.
     */
    public Settings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_pricing_fragment, container, false);
        pricingSwitch = (CompoundButton) view.findViewById(R.id.pricing_switch);
        rateView = (EditText) view.findViewById(R.id.pricing_rate);
        currencyView = (TextView) view.findViewById(R.id.pricing_currency);

        pricingSwitch.setChecked(AppPreferences.isPricingEnabled(getActivity()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        getTracker().trackScreen(R.string.screen_settings_pricing);

        // Kept across stops, so coming back to the screen neither reloads the contract nor
        // overwrites a rate the user typed.
        if (settings == null) {
            getSpiceManager().execute(new CachedSpiceRequest<>(new SettingsApi.GetSettingsContractRequest(), null, 0L), new ApiCallback<SettingsArray>(getActivity()) {
                @Override
                public void onSuccess(SettingsArray contracts) {
                    settings = contracts.getOrCreateConsumptionSettings(getActivity());
                    rateView.setText(settings.getRate());
                    currencyView.setText(settings.getCurrency());
                }

                @Override
                public void onFailure(SpiceException spiceException) {
                    // The contract stays unloaded, so a later canSave stores only the switch and
                    // returns true.
                    Toast.makeText(getActivity(), R.string.pricing_load_failure, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public boolean canSave() {
        // The flag is read by the consumption values and kept for the next start.
        boolean showCosts = pricingSwitch.isChecked();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("pricing", showCosts).apply();
        AppPreferences.isInitialized = showCosts;

        String rate = rateView.getText().toString().trim();
        // Returns true, letting the caller close, when there is nothing to send: no loaded
        // contract, a blank entry, or the same rate as loaded.
        if (settings == null || rate.isEmpty() || rate.equals(settings.getRate())) {
            return true;
        }

        final String previousRate = settings.getRate();
        // The rate is set on the held object before sending, because the request takes that
        // object. The old value is kept so the change can be undone.
        settings.setRate(rate);
        final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(getActivity());
        getSpiceManager().execute(new CachedSpiceRequest<>(new SettingsApi.SaveConsumptionContractRequest(settings), null, 0L), new ApiCallback<Settings>(getActivity()) {
            @Override
            public void onSuccess(Settings saved) {
                progressDialog.dismiss();
                // The rate is kept where the consumption values read it.
                AppPreferences.saveSettings(getActivity(), saved);
                getActivity().finish();
            }

            @Override
            public void onFailure(SpiceException spiceException) {
                // Restores the old rate so a later save compares against the rate the server still
                // has.
                settings.setRate(previousRate);
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.settings_groups_save_failure, Toast.LENGTH_SHORT).show();
            }
        });
        // False keeps the screen open; the callback finishes the activity on success.
        return false;
    }
}
