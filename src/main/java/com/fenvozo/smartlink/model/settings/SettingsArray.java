/*
 * Extends a list of Settings with a lookup that returns the electricity-consumption entry,
 * preferring one named "flat". When no entry matches, it appends demo settings.
 */
package com.fenvozo.smartlink.model.settings;

import android.content.Context;

import java.util.ArrayList;

public class SettingsArray extends ArrayList<Settings> {

    public Settings getOrCreateConsumptionSettings(Context context) {

        Settings result = null;

        for (Settings settings : this) {

            if (settings != null && settings.isElectricityConsumption()) {
                if (settings.isFlat()) {
                    return settings;
                }
                // Keeps the last non-flat match, but a flat match found later still returns at
                // once.
                result = settings;
            }
        }

        if (result == null) {
            // The demo entry takes the first entry's currency, or EUR when the list is empty.
            String currency = "EUR";
            if (!isEmpty()) {
                currency = this.get(0).getCurrency();
            }
            result = Settings.createDemoSettings(context, currency);
            add(result);
        }

        return result;
    }
}
