/*
 * Serves the bundled contract settings and handles a consumption-contract update by copying only
 * the posted rate into the cached settings object, which ConsumptionDemoApi reads through
 * getSettings for pricing.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.settings.Settings;
import com.fenvozo.smartlink.model.settings.SettingsArray;

import java.util.regex.Pattern;

/**
 * Demo API serving contract consumption data.
 */
public class ContractDemoApi extends DemoApi<SettingsArray> {
    private static final String PATH_ALL_CONTRACTS = "/[^/]+/v3/settings/contracts";
    private static final String PATH_PUT_CONTRACT = "/[^/]+/v3/settings/contracts/WH-electricity/consumption";

    public ContractDemoApi(Context context) {
        super(R.raw.contractsetting, context, SettingsArray.class, PATH_ALL_CONTRACTS, PATH_PUT_CONTRACT);
    }

    @Override
    public String decodeJson(String url, String data) {
        String path = Uri.parse(url).getPath();

        // matches requires the whole path to fit the update pattern; all other URLs go to the base
        // decoding.
        if (Pattern.compile(PATH_PUT_CONTRACT).matcher(path).matches()) {
            // Update the rate of the cached contract settings
            Settings sourceSettings = parseObject(data, Settings.class);
            // Only the rate is taken from the posted body and stored in the first cached settings
            // entry, and that updated entry is what gets returned.
            Settings destSettings = objectCache.get(0);
            destSettings.setRate(sourceSettings.getRate());
            return serialize(objectCache.get(0));

        }
        return super.decodeJson(url, data);
    }

    /**
     * Returns contract settings from Demo API.
     *
     * @return a {@link Settings} object.
     */
    public Settings getSettings() {
        // Loading the cache first means callers may call this method before anything else.
        initialize();
        return this.objectCache.getOrCreateConsumptionSettings(context);
    }

}
