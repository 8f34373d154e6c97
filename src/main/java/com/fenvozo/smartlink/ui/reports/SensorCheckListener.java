/*
 * On click, copies the switch's checked state into its sensor selection item. The owning activity
 * then refreshes the select-all label, which also saves the whole selection.
 */
package com.fenvozo.smartlink.ui.reports;

import android.view.View;

import reporting.SensorSelectionItem;

public class SensorCheckListener implements View.OnClickListener {

    public final SensorsPickersActivity.SensorViewHolder holder;
    public final SensorSelectionItem sensor;

    public SensorCheckListener(SensorsPickersActivity.SensorViewHolder holder, SensorSelectionItem sensor) {
        this.holder = holder;
        this.sensor = sensor;
    }

    @Override
    public void onClick(View v) {
        sensor.selected = holder.selectedSwitch.isChecked();
        holder.activity.refreshSelectAllLabel();
    }

}
