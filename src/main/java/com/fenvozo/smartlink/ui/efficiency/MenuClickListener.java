package com.fenvozo.smartlink.ui.efficiency;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;
import com.fenvozo.smartlink.network.dwh.api.PeriodsApi;
import com.fenvozo.smartlink.ui.efficiency.EfficiencyListFragment.PeriodAdapter;

import periods.DeletePeriodCallback;

import util.ClassCasts;

import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * The OnClickListener to be set on the menu of the cell of every efficiency. It filters which menu
 * item is chosen and executes the corresponding code.
 */
public class MenuClickListener implements View.OnClickListener {

    public final PeriodAdapter adapter;
    public final ReferencePeriod period;

    /**
     * Constructor for the Click listener. It stores the data specific to the efficiency cell
     * this click listener belongs to.
     * @param adapter The adapter from which the click listener is constructed.
     * @param period The period this click listener belongs to.
     */
    public MenuClickListener(PeriodAdapter adapter, ReferencePeriod period) {
        this.adapter = adapter;
        this.period = period;
    }

    @Override
    public void onClick(final View v) {
        // Each click builds a new popup tied to the cell's menu button.
        PopupMenu popup = new PopupMenu(adapter.fragment.getActivity(), v);
        ClassCasts.inflateMenu(adapter.fragment.getActivity(), popup.getMenuInflater(),
                                     R.menu.efficiency_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.efficiency_delete:
                        adapter.fragment.showProgress(true);
                        // Deletion runs in the background; the progress bar is shown now and
                        // DeletePeriodCallback receives the result.
                        adapter.fragment.getRequestExecutor().execute(
                                new CachedSpiceRequest<>(new PeriodsApi.DeletePeriodRequest(period), null, 0L),
                                new DeletePeriodCallback(adapter.fragment,
                                                       adapter.fragment
                                                               .getActivity(
                                                               )));
                        break;
                }
                // Runs for every menu item, not only delete, so the list is redrawn even before
                // the request completes.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        popup.show();
    }
}
