/*
 * Holds one meter's tariff settings: editability flags, currency, label and rate maps, meter unit,
 * name and type. The labels map ties keys to label names, and rates maps the same keys to rate
 * strings. getRate and setRate both pick the key labelled "base", then "peak-weekday", then fall
 * back to "0". They use findKeyByValue to turn a label back into its key. createDemoSettings
 * builds an instance from ContractDemoApi and replaces its currency.
 */
package com.fenvozo.smartlink.model.settings;

import android.content.Context;

import com.fenvozo.smartlink.network.demo.api.ContractDemoApi;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings({"SameParameterValue", "unused", "FieldCanBeLocal"})
public class Settings implements Serializable {

    // ==============================================

    public static Settings createDemoSettings(Context context, String currency) {
        // The demo values come from ContractDemoApi, and only the currency is replaced with the
        // caller's value.
        Settings demoSettings = new ContractDemoApi(context).getSettings();
        demoSettings.currency = currency;
        return demoSettings;
    }

    // Scans every key in keySet order and returns the first key whose value equals the given one,
    // or null when none matches. If several keys share a value, the map's iteration order decides
    // which key is returned.
    public static Object findKeyByValue(Map map, Object value) {
        for (Object currentKey : map.keySet()) {
            if (map.get(currentKey).equals(value)) {
                return currentKey;
            }
        }
        return null;
    }

    // ==============================================

    private boolean coefficientEditable;
    private boolean labelsEditable;
    private boolean limitEditable;
    private boolean nameEditable;
    private boolean ratesEditable;

    // ==============================================

    private String coefficient;
    private boolean currencyEditable;
    private String currency;
    private Map<String, String> labels;
    private int limit;
    private String limitUnit;
    private String meterUnit;
    private String name;
    private Map<String, String> rates;
    private Map<String, String> supplyCharge;
    private String type;

    // ==============================================

    public String getCurrency() {
        return currency;
    }

    // The rate key is the one labelled "base", else "peak-weekday", else "0".
    public String getRate() {
        // Example: labels {"2": "base"} gives key "2", so the result is rates.get("2").
        String key = labels.containsValue("base") ? (String) findKeyByValue(labels, "base") : labels.containsValue("peak-weekday") ? (String) findKeyByValue(labels, "peak-weekday") : "0";
        return rates.get(key);
    }

    public boolean isElectricityConsumption() {
        // The meter unit must be one of the three electricity spellings and the type must be
        // "consumption"; both conditions are required.
        return ("WH-electricity".equals(meterUnit) || "KWH-electricity".equals(meterUnit) || "electricity".equals(meterUnit)) && "consumption".equals(type);
    }

    public boolean isFlat() {
        return "flat".equals(name);
    }

    public void setRate(String rate) {
        // Resolves the key the same way getRate does, so a rate set here is the one getRate reads
        // back.
        String key = labels.containsValue("base") ? (String) findKeyByValue(labels, "base") : labels.containsValue("peak-weekday") ? (String) findKeyByValue(labels, "peak-weekday") : "0";
        if (labels.containsValue("base") || labels.containsValue("peak-weekday")) {
            rates.remove(key);
            rates.put(key, rate);
        } else if (rates.containsKey("0")) {
            // With no "base" or "peak-weekday" label, the rate is stored only if "0" already
            // exists in rates; otherwise nothing is added.
            rates.remove("0");
            rates.put("0", rate);
        }
    }
}
