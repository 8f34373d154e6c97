/*
 * Loads efficiency reference periods from the backend and shows them in a RecyclerView, either for
 * the group in the host activity's intent or for all groups when none is given. onCreateView picks
 * the request and wires up the list. onStart calls loadPeriods, and its callback fills
 * PeriodAdapter and reveals the list while a progress bar covers the wait. Each row gets click
 * listeners that reach back into this fragment for its listener, group, progress bar and request
 * executor, and onAttach requires the host to implement EfficiencyListener.
 */
package com.fenvozo.smartlink.ui.efficiency;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;
import app.ui.SmartlinkDialogFragment;

import app.data.AppPreferences;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.efficiency.Periods;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;

import com.octo.android.robospice.persistence.exception.SpiceException;

import com.octo.android.robospice.request.CachedSpiceRequest;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import app.api.ApiCallback;

import views.InflateUtils;

import java.util.Collections;
import java.util.List;

/**
 * Fragment to display a list of the efficiency periods to show to the user.
 */
public class EfficiencyListFragment extends BaseFragment implements
        SmartlinkDialogFragment {

    /**
     * This equals the view type PeriodAdapter returns for the empty placeholder row, and
     * DividerDecoration compares against it to skip dividers.
     */
    public static final int DEFAULT_ID = 0;

    public EfficiencyListener listener;
    public Group group;
    public PeriodAdapter adapter;
    public DividerDecoration dividerDecoration;
    public RetrofitSpiceRequest<Periods, PeriodsApi> periodsSource;

    @Override
    public boolean canSave() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null group selects the request for all periods, and loadPeriods then keeps the
        // response unfiltered.
        group = (Group) getActivity().getIntent().getExtras().getSerializable("group");
        if (group != null) {
            periodsSource = new PeriodsApi.GetGroupPeriodsRequest(group.getGroupId());
        } else {
            periodsSource = new PeriodsApi.GetAllPeriodsRequest();
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.efficiency_fragment, container, false);
        // The adapter starts with an empty list, so the first thing shown is the single
        // placeholder row.
        dividerDecoration = new DividerDecoration(getResources());
        RecyclerView recyclerView = view.findViewById(R.id.efficiency_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);

        adapter = new PeriodAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Periods are reloaded on every start, so coming back from the create or edit screen shows
        // fresh data.
        loadPeriods();
    }

    public final void loadPeriods() {
        // The progress bar is looked up through the host activity, so this must run while the
        // fragment is attached. Both callbacks hide the bar again.
        showProgress(true);
        ApiCallback callback = new ApiCallback(getActivity()) {
            @Override
            public void onSuccess(Object response) {
                Periods periods = (Periods) response;
                // Hide the progress bar
                showProgress(false);

                if (group != null) {
                    // With a group, only that group's periods from the response are kept.
                    adapter.periods = periods.getPeriodsByGroup(group.getGroupId());
                } else {
                    adapter.periods = periods.getPeriods();
                }

                // The whole list reference is replaced, so the adapter is told the full data set
                // changed.
                adapter.notifyDataSetChanged();
                RecyclerView recyclerView = getActivity().findViewById(R.id.efficiency_list);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(SpiceException error) {
                // Hide the progress bar
                showProgress(false);

                RecyclerView recyclerView = getActivity().findViewById(R.id.efficiency_list);
                // On error the list is still revealed with whatever periods it held before, which
                // on a first load is the empty placeholder row.
                recyclerView.setVisibility(View.VISIBLE);
            }
        };
        // The stored request is wrapped with a null cache key and a zero duration, then handed to
        // the executor with the callback.
        getRequestExecutor().execute(new CachedSpiceRequest<>(periodsSource, null, 0L), callback);
    }

    public final void showProgress(boolean show) {
        ProgressBar progressBar = getActivity().findViewById(R.id.efficiency_list_progressbar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Row click listeners call onEditPeriod on the host, so any host that does not implement
        // EfficiencyListener fails right away with a ClassCastException.
        if (!(activity instanceof EfficiencyListener)) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement EfficiencyListener");
        }
        listener = (EfficiencyListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Adapter providing the data for the efficiency period list RecyclerView.
     */
    public class PeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Owning fragment, used by the click listeners
        public final EfficiencyListFragment fragment = EfficiencyListFragment.this;

        /**
         * The list starts as an empty immutable list rather than null, so getItemCount and
         * getItemViewType work before the first response arrives.
         */
        public List<ReferencePeriod> periods = Collections.emptyList();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PeriodViewHolder holder = null;

            // Type 0 builds a bare holder whose row fields stay null, while type 1 fills in the
            // row views.
            switch (viewType) {
                case 0:
                    // Use the empty view
                    View emptyView = InflateUtils.inflate(parent,
                                                   R.layout.efficiency_list_empty_list_item,
                                                   parent,
                                                   false);
                    holder = new PeriodViewHolder(emptyView);
                    break;
                case 1:
                    // Use the normal one
                    View v = InflateUtils.inflate(parent, R.layout.efficiency_list_item,
                                           parent, false);
                    holder = new PeriodViewHolder(v);
                    holder.label = v.findViewById(R.id.efficiency_item_label);
                    holder.date = (TextView) v.findViewById(R.id.efficiency_item_date);
                    holder.menuButton = v.findViewById(R.id.efficiency_menu_item);
                    holder.zone = v.findViewById(R.id.efficiency_item_zone);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PeriodViewHolder periodHolder = (PeriodViewHolder) holder;
            // This check is needed because the placeholder holder has no label, date, zone or menu
            // button to bind.
            if (!(periods.isEmpty())) {
                final ReferencePeriod period = periods.get(position);
                // Set the label
                periodHolder.label.setText(period.getLabel());

                // The reference period is converted to a ConsumptionPeriod only to format its date
                // label.
                ConsumptionPeriod p = ConsumptionPeriod.fromReferencePeriod(period, getActivity());
                periodHolder.date.setText(p.formatLabel(getActivity()));

                // Rows are usable only when every channel is ready and no backend issue is
                // flagged, the same conditions that govern the activity's create button.
                boolean fieldEnabled = (group.allChannelsReady()
                        && !AppPreferences.hasBackendIssue(getActivity()));

                periodHolder.zone.setEnabled(fieldEnabled);
                periodHolder.menuButton.setEnabled(fieldEnabled);
                periodHolder.date.setEnabled(fieldEnabled);

                // Listeners for editing and for the popup menu of this position of the list
                periodHolder.zone.setOnClickListener(new EditClickListener(PeriodAdapter.this,
                                                                           period));
                // Like the zone's edit listener, this listener is replaced on every bind, so a
                // recycled holder always acts on the period now at its position.
                periodHolder.menuButton.setOnClickListener(new MenuClickListener(
                        PeriodAdapter.this,
                        period));
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item so the placeholder shows. For example, 0
            // periods give a count of 1 and 3 periods give 3.
            if (periods.isEmpty()) {
                //We have one empty element
                return 1;
            }
            return periods.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on emptiness, so every row shares one type: 0 for the
            // placeholder, 1 for periods.
            if (periods.isEmpty()) {
                return 0;
            }
            return 1;
        }

        public class PeriodViewHolder extends RecyclerView.ViewHolder {

            public TextView label, date;

            public ImageView menuButton;

            public View zone;

            public PeriodViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * This class draws a divider below each item in the RecyclerView unless the list is empty.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        public Drawable divider;

        public DividerDecoration(Resources resources) {
            divider =
                    resources.getDrawable(R.drawable.scheduling_list_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Add divider only if the list is not empty
            if (adapter.getItemViewType(0) != DEFAULT_ID) {
                // Position 0 has type DEFAULT_ID only when the list is empty, so dividers are
                // drawn for real period rows only.
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Each divider starts below the child's bottom margin and is as tall as the
                    // drawable. For example, a child ending at 120 with an 8 px margin and a 2 px
                    // divider draws from 128 to 130.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * Interface to receive call-backs from the {@link EfficiencyListFragment}.
     */
    public interface EfficiencyListener {

        /**
         * EditClickListener calls this with the fragment's group and the tapped period, and
         * EfficiencyActivity implements it to open the edit screen.
         */
        void onEditPeriod(Group group, ReferencePeriod period);
    }
}
