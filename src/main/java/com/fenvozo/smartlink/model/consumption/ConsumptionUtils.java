package com.fenvozo.smartlink.model.consumption;

import android.content.Context;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.ValueUtils;

import app.data.AppPreferences;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ConsumptionUtils {


    /**
     * @param context             : context, needed to get resources values
     * @param deltas              : list of deltas
     * @param groupBy             : groupBy used for the deltas
     * @param useComparisonColors : if will use comparison colors (default proper ones if false)
     * @param highlightWeekDays   : if we should mark special week days (week ends usually)
     * @param highestRoundValue   : the highest round value used for the graph, to get the proper value for sizes
     * @return generete a BarDataSet used by the MPAndroidChart.
     */
    public static BarDataSet createBarDataSet(Context context, List<Delta> deltas, GroupBy groupBy, boolean useComparisonColors, boolean highlightWeekDays, long highestRoundValue) {
        // Entries are indexed by position in deltas, and colors[i] belongs to the same bar, so the
        // two arrays stay parallel.
        List<BarEntry> entries = new ArrayList<>();
        int[] colors = new int[deltas.size()];

        int baseSubColor = ContextCompat.getColor(context, useComparisonColors ? R.color.graph_bar_comparison_normal : R.color.graph_bar_normal);
        int highlightSubColor = ContextCompat.getColor(context, useComparisonColors ? R.color.graph_bar_comparison_weekend : R.color.graph_bar_weekend);

        for (int i = 0; i < deltas.size(); i++) {

            Delta delta = deltas.get(i);
            // The value is truncated to long before scaling against highestRoundValue; a null
            // delta value fails here.
            BarEntry entry = new BarEntry(ValueUtils.toDisplayValue(delta.getDeltaUnit(), delta.getDeltaValue().longValue(), highestRoundValue), i);
            entries.add(entry);


            // Only day-grouped bars are ever highlighted. A day counts when its Joda day number
            // (Monday=1 to Sunday=7), in the user's time zone, is in the configured week-day set.
            if (highlightWeekDays) {
                // Gestion des week-ends si l'option est activee
                DateTime dateTime = new DateTime(delta.getStartTimestamp(), AppPreferences.getTimeZone(context));
                int day_of_week = dateTime.getDayOfWeek();

                if (groupBy == GroupBy.GROUP_BY_DAY && AppPreferences.getWeekDays(context).contains(day_of_week)) {
                    // Weekend
                    colors[i] = highlightSubColor;
                } else {
                    colors[i] = baseSubColor;
                }
            } else {
                colors[i] = baseSubColor;
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, context.getString(R.string.consumption));
        dataSet.setColors(colors);

        return dataSet;
    }
}
