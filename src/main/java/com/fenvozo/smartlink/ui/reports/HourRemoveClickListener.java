/*
 * Removes the hour at the stored index from the temperature report fragment's list. It then
 * refreshes the adapter, makes the hours layout visible and lets the fragment update its validate
 * button.
 */
package com.fenvozo.smartlink.ui.reports;

import android.view.View;

public class HourRemoveClickListener implements View.OnClickListener {

    public final TempReportCreateFragment.HourViewHolder fragmentListener;
    public final int hourIndex;


    public HourRemoveClickListener(TempReportCreateFragment.HourViewHolder fragmentListener, int hourIndex) {
        this.fragmentListener = fragmentListener;
        this.hourIndex = hourIndex;
    }

    @Override
    public void onClick(View v) {
        fragmentListener.fragment.hours.remove(hourIndex);
        fragmentListener.fragment.hoursAdapter.notifyDataSetChanged();
        fragmentListener.fragment.hoursLayout.setVisibility(View.VISIBLE);
        fragmentListener.fragment.updateValidateButton();
    }

}
