/*
 * Drives the consumption screen and the period picker in demo mode and compares what they show
 * with the same DWH requests run directly through run. The first test walks one month back, then
 * one month forward, and switches AppPreferences.isInitialized so the second step is shown as a
 * cost. The second test picks a week one year back and checks the saved period. The third checks
 * that the demo's yearly delta equals the total of its monthly deltas. Every test sets demo mode
 * and binds the spice services before any request or screen, and waitFor waits on each
 * asynchronous chart update or result.
 */
package com.fenvozo.smartlink.ui.consumption;

import static com.fenvozo.smartlink.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.Delta;
import com.fenvozo.smartlink.model.consumption.GroupBy;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.ValueUtils;
import com.fenvozo.smartlink.network.SpiceServices;
import com.fenvozo.smartlink.network.dwh.api.DataApi;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiCallback;
import app.api.SpiceManager;
import app.data.AppPreferences;
import demo.DemoApiProvider;

/** The consumption screen and its period selection, in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionScreensTest {
    /**
     * Both activities receive the group under this literal extra key.
     */
    private static final String GROUP_EXTRA = "com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs a DWH request as the screens do and returns its result. */
    @SuppressWarnings("unchecked")
    private <T> T run(SpiceRequest<T> request) throws Exception {
        // A fresh manager for each call, stopped once the result is in.
        SpiceManager manager = new SpiceManager(DwhSpiceService.class);
        manager.start(app);
        final Object[] result = new Object[1];
        // Only onSuccess stores a value, so a failed request or a null response leaves the slot
        // null and waitFor keeps waiting.
        manager.execute(new CachedSpiceRequest<>(request, null, 0L), new ApiCallback<T>(app) {
            @Override
            public void onSuccess(T response) {
                result[0] = response;
            }
        });
        waitFor(() -> result[0] != null);
        manager.stop();
        return (T) result[0];
    }

    @Test
    public void monthShowsOneBarPerDayOfTheDemoDeltasAndPreviousGoesToTheMonthBefore() throws Exception {
        // Replaces the shared demo instance so the answers come from this app's seeds.
        DemoApiProvider.instance = new DemoApiProvider(app); // the demo backend of this test's app, from its seeds
        AppPreferences.setDemoMode(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coefficient", "0.15").commit();
        AppPreferences.isInitialized = false; // pricing off: energy
        SpiceServices.bind(app);
        // The group comes from the demo, so its channels carry the demo values used later for the
        // freezer's cost.
        Group group = run(new GroupApi.GetGroupRequest("kitchen"));

        ActivityController<ConsumptionActivity> screen = Robolectric.buildActivity(ConsumptionActivity.class,
                new Intent(app, ConsumptionActivity.class).putExtra(GROUP_EXTRA, group)).setup();
        ConsumptionActivity activity = screen.get();
        CustomBarChart chart = activity.findViewById(R.id.consumption_chart);
        // The chart data loads asynchronously after setup.
        waitFor(() -> chart.getData() != null);

        // Compared by millis with the saved period, and used as the month for the direct delta
        // requests.
        DateTime monthStart = new DateTime(DateTimeZone.UTC).withDayOfMonth(1).withTimeAtStartOfDay();
        assertBarsAreTheDeltas(chart.getData(), monthStart);
        TextView total = activity.findViewById(R.id.consumption_total);
        assertTrue(total.getText().toString().endsWith("kWh"));

        // A reference to the shown data, so the wait below ends only when the chart holds a new
        // BarData object.
        BarData shown = chart.getData();
        activity.findViewById(R.id.consumption_previous).performClick();
        waitFor(() -> chart.getData() != shown);
        // Clicking previous has saved the new period under the group id "kitchen".
        ConsumptionPeriod period = AppPreferences.getConsumptionPeriod(app, "kitchen");
        assertEquals(monthStart.minusMonths(1).getMillis(), period.getStart().getMillis());
        assertBarsAreTheDeltas(chart.getData(), monthStart.minusMonths(1));
        // The period text on screen is the same as the saved period's formatLabel.
        assertEquals(period.formatLabel(app), ((TextView) activity.findViewById(R.id.consumption_period)).getText().toString());

        // pricing on: the next month is shown in cost
        AppPreferences.isInitialized = true;
        // Pricing is switched on before the next click, so the new chart and total are shown as a
        // cost.
        BarData energy = chart.getData();
        activity.findViewById(R.id.consumption_next).performClick();
        waitFor(() -> chart.getData() != energy);
        assertTrue(total.getText().toString().contains(ValueUtils.getCurrencySymbol(AppPreferences.currency)));
        // the month's kWh at the rate 0.15, in currency units
        float kWh = run(new DataApi.MonthDeltaRequest("meterFreezerD", monthStart, monthStart.plusMonths(1),
                GroupBy.GROUP_BY_DAY)).getMeters().get("meterFreezerD").getDelta() / 1000f;
        // The direct delta is in Wh, so dividing by 1000 gives kWh. For example, 12,000 Wh gives
        // 12 kWh, which at 0.15 is 1.80, checked within 0.01.
        assertEquals(kWh * 0.15, ValueUtils.parseCurrency(total.getText().toString()), 0.01);
        // and the group list's page of the freezer shows the same month's cost
        Channel freezer = null;
        // Keeps the channel whose id is meterFreezerD.
        for (Channel channel : group.getChannels()) {
            freezer = "meterFreezerD".equals(channel.getChannelId()) ? channel : freezer;
        }
        // With true, the channel's display value is the cost and must match the screen total.
        assertEquals(kWh * 0.15, ValueUtils.parseCurrency(freezer.getDisplayValue(app, true)), 0.01);
        screen.pause().stop().destroy();
    }

    /**
     * For each day of the month there must be one bar, and its height must be that day's delta in
     * kWh. February 2024, for example, must show 29 bars.
     */
    private void assertBarsAreTheDeltas(BarData data, DateTime monthStart) throws Exception {
        List<Delta> deltas = run(new DataApi.MonthDeltaRequest("meterFreezerD", monthStart, monthStart.plusMonths(1),
                GroupBy.GROUP_BY_DAY))
                .getMeters().get("meterFreezerD").getDeltas();
        BarDataSet bars = data.getDataSetByIndex(0);
        // getMaximumValue of dayOfMonth gives the length of that month.
        assertEquals(monthStart.dayOfMonth().getMaximumValue(), bars.getEntryCount());
        assertEquals(deltas.size(), bars.getEntryCount());
        for (int i = 0; i < deltas.size(); i++) {
            // Wh of the day, shown in kWh
            assertEquals(deltas.get(i).getDeltaValue().longValue() / 1000f, bars.getEntryForIndex(i).getVal(), 0.001f);
        }
    }

    @Test
    public void weekPickerPicksTheWeekThatIsSaved() throws Exception {
        AppPreferences.setDemoMode(app, true); // no server: the screen's alive check is answered by the demo
        SpiceServices.bind(app);
        ActivityController<SelectConsumptionPeriodActivity> form = Robolectric.buildActivity(SelectConsumptionPeriodActivity.class,
                new Intent(app, SelectConsumptionPeriodActivity.class).putExtra(GROUP_EXTRA, new Group("week"))).setup();
        SelectConsumptionPeriodActivity activity = form.get();
        // The same-package fields of the dialog fragment and its pager are read directly.
        PeriodSelectionFragment selection = (PeriodSelectionFragment) activity.dialogFragment;
        // Page 1 is the week page, and its fragment is created asynchronously.
        selection.pager.setCurrentItem(1);
        waitFor(() -> selection.adapter.currentFragment instanceof ConsumptionWeekFragment);
        ConsumptionWeekFragment week = (ConsumptionWeekFragment) selection.adapter.currentFragment;

        // The custom choice opens the WeekPickerDialog.
        week.getView().findViewById(R.id.custom_radio_button).performClick();
        WeekPickerDialog dialog = (WeekPickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker years = dialog.weekPicker.yearPicker;
        // The starting wheel values are read before the change.
        int year = years.getValue();
        int weekOfYear = dialog.weekPicker.weekPicker.getValue();
        // the user turns the year wheel one year back
        shadowOf(years).getOnValueChangeListener().onValueChange(years, year, year - 1);
        // Confirming updates the fragment, and idling lets any posted work finish before the radio
        // button is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) week.getView().findViewById(R.id.custom_radio_button)).isChecked());
        // Saving writes the period under the group id "week" and closes the form.
        shadowOf(activity).clickMenuItem(R.id.save_action);

        ConsumptionPeriod saved = AppPreferences.getConsumptionPeriod(app, "week");
        assertEquals(SelectionType.WEEK_A_WEEK, saved.getSelectionType());
        // the week of the user's calendar that holds the Monday of the picked week
        DateTime picked = new DateTime(DateTimeZone.UTC).withWeekyear(year - 1).withWeekOfWeekyear(weekOfYear)
                .withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
        // Interval.contains includes the start and excludes the end, so the Monday must fall
        // inside the saved week.
        assertTrue(saved.getInterval().contains(picked));
        assertTrue(activity.isFinishing());
        form.pause().stop().destroy();
    }

    @Test
    public void demoYearTotalIsTheSumOfItsMonths() throws Exception {
        DemoApiProvider.instance = new DemoApiProvider(app);
        AppPreferences.setDemoMode(app, true);
        SpiceServices.bind(app);
        // The year start is taken in the app's preferred zone.
        DateTime yearStart = new DateTime(AppPreferences.getTimeZone(app)).withDayOfYear(1).withTimeAtStartOfDay();
        // The delta grouped by year is read first, then the same range grouped by month.
        float year = run(new DataApi.MonthDeltaRequest("meterFreezerD", yearStart, yearStart.plusYears(1),
                GroupBy.GROUP_BY_YEAR)).getMeters().get("meterFreezerD").getDelta();
        float months = run(new DataApi.MonthDeltaRequest("meterFreezerD", yearStart, yearStart.plusYears(1),
                GroupBy.GROUP_BY_MONTH)).getMeters().get("meterFreezerD").getDelta();

        // A positive total keeps the relative tolerance below above zero.
        assertTrue(months > 0);
        // The tolerance is 0.1 % of the monthly total, so 5000 allows a difference of ±5, which
        // absorbs float rounding.
        assertEquals(months, year, months * 0.001f);
    }
}
