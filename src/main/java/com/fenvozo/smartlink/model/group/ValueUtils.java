/*
 * Turns raw meter readings and costs into display strings. The AppPreferences.isInitialized flag
 * picks between two modes. When it is set, values are shown as money in AppPreferences.currency.
 * When it is clear, energy and volume are scaled to larger units and formatted with fewer decimals
 * as they grow. Each currency method builds a fresh default-locale NumberFormat and applies the
 * preferred currency code, so Currency.getInstance throws if that code is not a valid ISO 4217
 * code.
 */
package com.fenvozo.smartlink.model.group;

import android.content.Context;

import com.fenvozo.smartlink.R;

import app.data.AppPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

public final class ValueUtils {

    /**
     * Separate positive and negative subpatterns make every delta carry an explicit sign, e.g.
     * 12.34 formats as +12.3 and -5 as -5.
     */
    private static final String METER_VALUE_SINGLE_DECIMAL_WITH_SIGN_PATTERN = "+#.#;-#.#";
    private static final String METER_VALUE_SINGLE_DECIMAL_PATTERN = "#.#";
    private static final String METER_VALUE_DUAL_DECIMAL_PATTERN = "#.##";

    /**
     * Expects text in the default locale's currency format for the preferred currency;
     * NumberFormat.parse throws ParseException when no number can be read from the start of the
     * string.
     */
    public static double parseCurrency(String value) throws ParseException {
        NumberFormat anotherFormat = NumberFormat.getCurrencyInstance();
        anotherFormat.setCurrency(Currency.getInstance(AppPreferences.currency));
        return anotherFormat.parse(value).doubleValue();
    }

    public static String formatPlaceholderWithUnit(
            Context context,
            ChannelMeterUnit oldUnit,
            boolean addUnit,
            float defaultValue
    ) {
        ChannelMeterUnit unit = oldUnit;
        // In currency mode the placeholder is the currency-formatted number 9 with no fraction
        // digits and the digit swapped for a dash, so the locale's symbol and its position are
        // kept, e.g. "$9" becomes "$-".
        if (AppPreferences.isInitialized) {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            nf.setCurrency(Currency.getInstance(AppPreferences.currency));
            nf.setMaximumFractionDigits(0);
            return nf.format(9L).replace("9", "-").trim();
        }
        // Unit promotion matches formatChannelValue so the placeholder shows the unit a real value
        // would get, e.g. defaultValue 2500 gives 2.5 > 1 and kWh, while exactly 1000 stays Wh.
        if (ChannelMeterUnit.WH_ELECTRICITY == unit) {
            double whToKWh = defaultValue / 1000.0;
            if (whToKWh > 1) {
                unit = ChannelMeterUnit.KWH_ELECTRICITY;
            }
        } else if (ChannelMeterUnit.LITER == unit) {
            unit = ChannelMeterUnit.M3;
        }
        StringBuilder displayedValue = new StringBuilder("-");
        if (addUnit && unit != null) {
            displayedValue.append(" ");
            displayedValue.append(context.getString(unit.getLabelId()));
        }
        return displayedValue.toString();
    }

    /**
     * initialValue only decides whether Wh is promoted to kWh, and meterValue is the number
     * actually scaled and shown, so callers passing the same initialValue get the same unit for
     * every meterValue.
     */
    public static String formatChannelValue(Context context, ChannelMeterUnit oldUnit, float initialValue,
                                            float meterValue, boolean addUnit) {
        ChannelMeterUnit unit = oldUnit;
        double displayedMeterValue = meterValue;
        if (!AppPreferences.isInitialized && ChannelMeterUnit.COST != oldUnit) {
            if (ChannelMeterUnit.WH_ELECTRICITY == unit) {
                double whToKWh = initialValue / 1000.0;
                if (whToKWh > 1) {
                    displayedMeterValue = toKilo(meterValue);
                    unit = ChannelMeterUnit.KWH_ELECTRICITY;
                }
            } else if (ChannelMeterUnit.LITER == unit) {
                displayedMeterValue = meterValue / 1000.0;
                unit = ChannelMeterUnit.M3;
            }

            StringBuilder displayedValue = new StringBuilder();
            if (AppPreferences.isInitialized) {
                displayedValue.append(new DecimalFormat(METER_VALUE_DUAL_DECIMAL_PATTERN).format(displayedMeterValue));
            } else if (displayedMeterValue >= 10) {
                displayedValue.append(Math.round(displayedMeterValue));
            } else {
                DecimalFormat valueFormat = displayedMeterValue >= 1 ?
                        new DecimalFormat(METER_VALUE_SINGLE_DECIMAL_PATTERN) :
                        new DecimalFormat(METER_VALUE_DUAL_DECIMAL_PATTERN);
                displayedValue.append(valueFormat.format(displayedMeterValue));
            }
            if (addUnit && unit != null) {
                // A non-breaking space keeps the number and its unit label on one line.
                displayedValue.append("\u00A0").append(context.getString(unit.getLabelId()));
            }
            return displayedValue.toString();
        } else {
            // For COST or in currency mode, meterValue is read as hundredths of the currency unit,
            // e.g. 1234 becomes 12.34 before formatting.
            return formatCurrency(meterValue / 100.0);
        }

    }

    public static String formatCurrency(double cost) {
        NumberFormat anotherFormat = NumberFormat.getCurrencyInstance();
        anotherFormat.setCurrency(Currency.getInstance(AppPreferences.currency));
        return anotherFormat.format(cost);
    }

    /**
     * Truncates toward zero instead of rounding: cost 12.349 with precision 2 scales to about
     * 1234.9, the long cast cuts it to 1234, and dividing back gives 12.34. Grouping is off, and
     * up to 128 fraction digits are allowed so the formatter does not round the result again. A
     * minimum of zero fraction digits drops trailing zeros.
     */
    public static String formatCurrencyWithPrecision(double cost, int precision) {
        NumberFormat anotherFormat = NumberFormat.getCurrencyInstance();
        anotherFormat.setCurrency(Currency.getInstance(AppPreferences.currency));
        anotherFormat.setGroupingUsed(false);
        anotherFormat.setMaximumFractionDigits(128);
        anotherFormat.setMinimumFractionDigits(0);

        double pow = Math.pow(10.0, precision);
        double valueWithPrecision = cost * pow;

        return anotherFormat.format(((long) valueWithPrecision) / pow);
    }

    /**
     * A rise is wrapped in red and a fall or zero in green. The color resource is masked to its
     * RGB bits so %06X prints six hex digits without alpha. A NaN progress returns the value
     * unchanged.
     */
    public static String formatDeltaHtml(Context context, String displayedMeterValue, Float progress) {
        if (progress.isNaN()) {
            return displayedMeterValue;
        }
        DecimalFormat deltaFormat = new DecimalFormat(METER_VALUE_SINGLE_DECIMAL_WITH_SIGN_PATTERN);
        return new StringBuilder(displayedMeterValue)
                .append(progress > 0 ? String.format(" <font color=#%06X>(", context.getResources().getColor(R.color.status_red) & 0xFFFFFF) :
                        String.format(" <font color=#%06X>(", context.getResources().getColor(R.color.status_green) & 0xFFFFFF))
                .append(deltaFormat.format(progress.doubleValue())).append("%)</font>")
                .toString();
    }

    public static String getCurrencySymbol(String currencyCode) {
        return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
    }

    /**
     * Uses the same strict threshold as the formatters, so 1000 stays Wh while 1000.5 becomes kWh.
     */
    public static ChannelMeterUnit getUnitForValue(float meterValue) {
        return meterValue / 1000.0 > 1 ? ChannelMeterUnit.KWH_ELECTRICITY :
                ChannelMeterUnit.WH_ELECTRICITY;
    }

    public static double toKilo(float value) {
        return value / 1000.0;
    }

    /**
     * Scales a raw value the way formatChannelValue does but returns a number instead of text.
     * LITER is always divided by 1000 regardless of defaultValue, COST is divided by 100 as
     * hundredths, and any other unit passes through unchanged.
     */
    public static float toDisplayValue(ChannelMeterUnit unit, float currentValue, float defaultValue) {
        float displayValue;
        if (ChannelMeterUnit.WH_ELECTRICITY == unit) {
            double whToKWh = defaultValue / 1000.0;
            displayValue = whToKWh > 1 ? (float) ValueUtils.toKilo(currentValue) : currentValue;
        } else if (ChannelMeterUnit.LITER == unit) {
            displayValue = (float) (currentValue / 1000.0);
        } else if (ChannelMeterUnit.COST == unit) {
            displayValue = (float) (currentValue / 100.0);
        } else {
            displayValue = currentValue;
        }
        return displayValue;
    }
}
