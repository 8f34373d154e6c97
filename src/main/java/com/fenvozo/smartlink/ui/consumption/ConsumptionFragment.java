/*
 * Shows a group's meter consumption for the period stored in AppPreferences, with an optional
 * comparison period. On create it picks the group's first meter channel. While started, it
 * registers its screen as the app-wide consumption listener and reloads. reload re-reads both
 * periods and requests the main deltas, then the comparison deltas once those arrive; show turns
 * them into chart data sets, a total and list items. move shifts both periods, stores them and
 * reloads, and answers for a replaced period are dropped.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.Consumption;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.ConsumptionUtils;
import com.fenvozo.smartlink.model.consumption.Delta;
import com.fenvozo.smartlink.model.consumption.DeltaFormattedAdapter;
import com.fenvozo.smartlink.model.consumption.DeltaMeter;
import com.fenvozo.smartlink.model.consumption.GroupBy;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.ValueUtils;
import com.fenvozo.smartlink.network.dwh.api.DataApi;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.api.ApiCallback;
import app.data.AppPreferences;
import app.ui.BaseFragment;
import screen.ConsumptionScreen;
import views.InflateUtils;

/**
 * Consumption of a group's meter over the selected period (AppPreferences, per group): one bar per
 * step of the period (hour, day or month), the comparison period's bars beside them, the total, and
 * the steps one by one in a horizontal list. Energy or cost as the pricing setting says (the
 * deltas' display value). Previous/next move the period; the period label opens the selection.
 */
public class ConsumptionFragment extends BaseFragment implements ConsumptionScreen.Loader {

    /**
     * Argument key of the serialized Group.
     */
    public static final String EXTRA_GROUP = "com.fenvozo.smartlink.ui.data.EXTRA_GROUP";

    /** The host opens the period selection. */
    public interface DateSelectionListener {
        /**
         * The hosting activity must implement this, because the period label's click casts
         * getActivity() to it.
         */
        void openDateSelection();
    }

    public Group group;
    /**
     * First meter channel of the group; it is null when the group has none, and then no data is
     * requested.
     */
    public String meterId;
    /**
     * Re-read in each reload, and the callbacks compare against it to drop stale answers.
     */
    public ConsumptionPeriod period;
    /**
     * Null when the stored comparison selection is NONE.
     */
    public ConsumptionPeriod comparisonPeriod;
    public CustomBarChart chart;
    public TextView periodView;
    public TextView totalView;
    public View nextButton;
    public DeltaAdapter adapter = new DeltaAdapter();
    /**
     * Receives this fragment as its loader, and is registered in AppPreferences while the fragment
     * is started.
     */
    public final ConsumptionScreen screen = new ConsumptionScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consumption_fragment, container, false);
        group = (Group) getArguments().getSerializable(EXTRA_GROUP);
        // A group without channels leaves meterId null.
        if (group.getChannels() != null) {
            for (Channel channel : group.getChannels()) {
                // The null check keeps the first meter found: channels [sensor, meterA, meterB]
                // give meterA.
                if (channel.isMeter() && meterId == null) {
                    meterId = channel.getChannelId();
                }
            }
        }
        chart = view.findViewById(R.id.consumption_chart);
        periodView = view.findViewById(R.id.consumption_period);
        totalView = view.findViewById(R.id.consumption_total);
        nextButton = view.findViewById(R.id.consumption_next);
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DateSelectionListener) getActivity()).openDateSelection();
            }
        });
        view.findViewById(R.id.consumption_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(false);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(true);
            }
        });
        RecyclerView list = view.findViewById(R.id.consumption_delta_list);
        list.setLayoutManager(new CenterItemLayoutManager());
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before registering, so the screen already has its loader when it is registered.
        screen.loader = this;
        AppPreferences.consumptionListener = screen;
        reload();
    }

    @Override
    public void onStop() {
        // Cleared only if it is still ours, so a fragment started in the meantime keeps its
        // registration.
        if (AppPreferences.consumptionListener == screen) {
            AppPreferences.consumptionListener = null;
        }
        super.onStop();
    }

    /** Moves the period (and the comparison period) one step, and stores them for the group. */
    public void move(boolean next) {
        // Both periods move the same way and are stored before reload reads them back, so the
        // periods shown are the stored ones.
        if (next) {
            period.moveNext();
        } else {
            period.movePrevious();
        }
        // false stores the main selection, and true below stores the comparison one.
        AppPreferences.setPeriodSelection(group.getGroupId(), false, period.getSelectionType(), period.getStart());
        if (comparisonPeriod != null) {
            if (next) {
                comparisonPeriod.moveNext();
            } else {
                comparisonPeriod.movePrevious();
            }
            AppPreferences.setPeriodSelection(group.getGroupId(), true, comparisonPeriod.getSelectionType(),
                    comparisonPeriod.getStart());
        }
        reload();
    }

    @Override
    public void reload() {
        // Read fresh on each call, so a selection made elsewhere shows on the next reload.
        period = AppPreferences.getConsumptionPeriod(getActivity(), group.getGroupId());
        comparisonPeriod = AppPreferences.getComparisonPeriod(getActivity(), group.getGroupId());
        if (comparisonPeriod.getSelectionType() == SelectionType.NONE) {
            comparisonPeriod = null;
        }
        periodView.setText(period.formatLabel(getActivity()));
        // No step into the future
        nextButton.setEnabled(period.getEnd().isBeforeNow());
        // Without a meter nothing is requested, and the chart and list keep what they showed
        // before.
        if (meterId == null) {
            totalView.setText(R.string.consumption_no_meter);
            return;
        }
        // Captured to spot answers that arrive after another reload or move has replaced period.
        final ConsumptionPeriod requested = period;
        load(period, new ApiCallback<Consumption>(getActivity()) {
            @Override
            public void onSuccess(final Consumption main) {
                // The answer is dropped when period no longer holds the requested object, or when
                // the fragment has no activity.
                if (requested != period || getActivity() == null) {
                    return;
                }
                if (comparisonPeriod == null) {
                    // The deltas are looked up by meter id in the answer's meter map.
                    show(main.getMeters().get(meterId), null);
                    return;
                }
                // The comparison is fetched only after the main answer, and both are shown
                // together.
                load(comparisonPeriod, new ApiCallback<Consumption>(getActivity()) {
                    @Override
                    public void onSuccess(Consumption comparison) {
                        // Checked again, because the period can change while the second request
                        // runs.
                        if (requested == period && getActivity() != null) {
                            show(main.getMeters().get(meterId), comparison.getMeters().get(meterId));
                        }
                    }
                });
            }
        });
    }

    private void load(ConsumptionPeriod p, ApiCallback<Consumption> callback) {
        // One request type serves hourly, daily and monthly grouping, with the period supplying
        // start, end and grouping.
        getRequestExecutor().execute(new CachedSpiceRequest<>(
                new DataApi.MonthDeltaRequest(meterId, p.getStart(), p.getEnd(), p.getGroupBy()), null, 0L), callback);
    }

    public void show(DeltaMeter main, DeltaMeter comparison) {
        List<Delta> deltas = main.getDeltas();
        // A copy, so the placeholders added below stay out of the comparison meter's own list.
        List<Delta> comparisonDeltas = comparison == null ? null : new ArrayList<>(comparison.getDeltas());
        // Largest value of both series, truncated to long and never below 0. It scales both bar
        // sets, the total and the list values alike.
        long highest = 0;
        for (Delta delta : deltas) {
            highest = Math.max(highest, delta.getDeltaValue().longValue());
        }
        if (comparisonDeltas != null) {
            for (Delta delta : comparisonDeltas) {
                highest = Math.max(highest, delta.getDeltaValue().longValue());
            }
            // As many comparison bars as bars
            while (!deltas.isEmpty() && comparisonDeltas.size() < deltas.size()) {
                // For example, 31 main deltas and 30 comparison deltas add one placeholder built
                // from main delta 30, which keeps comparisonDeltas.get(i) in range below.
                comparisonDeltas.add(Delta.createPlaceholder(deltas.get(comparisonDeltas.size())));
            }
        }
        GroupBy groupBy = period.getGroupBy();
        // Bar labels show the hour of day, the day of month or the short month name.
        DateTimeFormatter labelFormat = DateTimeFormat.forPattern(groupBy == GroupBy.GROUP_BY_HOUR ? "H"
                : groupBy == GroupBy.GROUP_BY_DAY ? "d" : "MMM");
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern(getString(groupBy == GroupBy.GROUP_BY_MONTH
                ? R.string.datetime_format_consumption_month_year : R.string.datetime_format_consumption_day_month));
        List<String> labels = new ArrayList<>();
        List<DeltaFormattedAdapter> items = new ArrayList<>();
        for (int i = 0; i < deltas.size(); i++) {
            Delta delta = deltas.get(i);
            // Steps are placed in the app's configured time zone.
            DateTime start = new DateTime(delta.getStartTimestamp(), AppPreferences.getTimeZone(getActivity()));
            // The label is added before the skip, so the chart has one label per delta while the
            // list leaves out empty future steps. List positions can therefore differ from bar
            // positions.
            labels.add(labelFormat.print(start));
            if (delta.isEmptyAndFuture()) {
                continue;
            }
            // Hourly steps read, for example, "14 h"; other steps use the date format.
            String first = groupBy == GroupBy.GROUP_BY_HOUR ? labelFormat.print(start) + " h" : dateFormat.print(start);
            // NaN stays when there is no usable comparison step or the comparison value is 0.
            Float percentage = Float.NaN;
            String second = null;
            // Comparison steps that are empty beyond the cutoff get no second date and no
            // percentage.
            if (comparisonDeltas != null && !comparisonDeltas.get(i).isEmptyBeyondCutoff()) {
                Delta other = comparisonDeltas.get(i);
                second = dateFormat.print(new DateTime(other.getStartTimestamp(), AppPreferences.getTimeZone(getActivity())));
                if (other.getDeltaValue() != 0) {
                    // For example, 120 against 100 gives (120 − 100) × 100 / 100 = 20, and 80
                    // against 100 gives −20.
                    percentage = (delta.getDeltaValue() - other.getDeltaValue()) * 100f / other.getDeltaValue();
                }
            }
            items.add(new DeltaFormattedAdapter(delta, first, second, percentage));
        }
        List<BarDataSet> sets = new ArrayList<>();
        // The main set comes first and the comparison set second, both scaled by the same highest.
        sets.add(ConsumptionUtils.createBarDataSet(getActivity(), deltas, groupBy, false, true, highest));
        if (comparisonDeltas != null) {
            sets.add(ConsumptionUtils.createBarDataSet(getActivity(), comparisonDeltas, groupBy, true, true, highest));
        }
        // There is one label per main delta, matching the main set's bars.
        chart.setData(new BarData(labels, sets));
        // The total uses the meter's display unit and value, with highest as the scale.
        totalView.setText(ValueUtils.formatChannelValue(getActivity(), main.getDisplayUnit(), highest,
                main.getDisplayValue(), true));
        // The list formats its values on the same scale as the chart.
        adapter.highest = highest;
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    /** The steps of the period: date, value and the change from the comparison step. */
    public class DeltaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Empty until the first show, which replaces the list instead of changing it.
         */
        public List<DeltaFormattedAdapter> items = Collections.emptyList();
        public long highest;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is used because ViewHolder is abstract; the row's text view is
            // found by id when bound.
            return new RecyclerView.ViewHolder(InflateUtils.inflate(parent, R.layout.consumption_delta_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeltaFormattedAdapter item = items.get(position);
            String value = ValueUtils.formatChannelValue(getActivity(), item.getDelta().getDeltaUnit(), highest,
                    item.getDelta().getDeltaValue(), true);
            // Lines are joined with <br/> and rendered by Html.fromHtml: the date, then the value
            // with its change.
            String text = item.getFirstDateFormatted() + "<br/>"
                    + ValueUtils.formatDeltaHtml(getActivity(), value, item.getComparisonPercentage());
            // The "compared with" line appears only when a comparison step was used.
            if (item.getSecondDateFormatted() != null) {
                text += "<br/>" + getString(R.string.consumption_compared_with, item.getSecondDateFormatted());
            }
            ((TextView) holder.itemView.findViewById(R.id.consumption_delta_text)).setText(Html.fromHtml(text));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
