/*
 * Lists every sensor from the shared SelectedSensors instance as a row with a label, a type icon
 * and a switch, so the user can toggle each sensor or all of them at once. Row switches write
 * straight into the shared items through SensorCheckListener. The select-all text either clears
 * every item or calls selectAll, then installs a fresh adapter so all switches show the new state.
 * refreshSelectAllLabel picks its text from areAllSelected and saves the selection, so every
 * change is stored, and so is the first display.
 */
package com.fenvozo.smartlink.ui.reports;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;

import app.ui.ConnectionActivity;

import reporting.SelectedSensors;
import reporting.SensorSelectionItem;

import views.InflateUtils;

import java.util.List;

public class SensorsPickersActivity extends ConnectionActivity {

    public androidx.appcompat.app.ActionBar supportActionBar;
    public TextView selectAllView;
    public RecyclerView sensorsRecyclerView;

    @Override
    public void onStart() {
        super.onStart();

        getSmartlinkApplication().trackScreen(R.string.screen_settings_groups);
    }

    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensors_pickers_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(getString(R.string.sensors_selection_title));
        }

        sensorsRecyclerView = findViewById(R.id.rv_select_sensors);
        selectAllView = findViewById(R.id.tv_select_all);

        // The RecyclerView itself never scrolls vertically, because this layout manager refuses
        // to.
        sensorsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When everything is selected, each item is cleared by hand; otherwise selectAll
                // is used. The text therefore toggles between the two states.
                if (SelectedSensors.instance.areAllSelected()) {
                    for (SensorSelectionItem sensorSelectionItem : SelectedSensors.instance.selectionItems) {
                        sensorSelectionItem.selected = false;
                    }
                    refreshSelectAllLabel();
                    // A new adapter makes every row rebind, and binding sets each switch from its
                    // item, so the visible switches match the changed items.
                    sensorsRecyclerView.setAdapter(new SensorsAdapter(SelectedSensors.instance.selectionItems));
                } else {
                    SelectedSensors.instance.selectAll();
                    refreshSelectAllLabel();
                    sensorsRecyclerView.setAdapter(new SensorsAdapter(SelectedSensors.instance.selectionItems));
                }
            }
        });

        // Runs before the first adapter is set so the label matches the stored selection on entry.
        // It also saves the selection.
        refreshSelectAllLabel();

        sensorsRecyclerView.setAdapter(new SensorsAdapter(SelectedSensors.instance.selectionItems));
    }

    /**
     * Shared by the select-all click and every row switch. Saving at the end means each single
     * toggle is written as well.
     */
    public void refreshSelectAllLabel() {
        if (SelectedSensors.instance.areAllSelected()) {
            selectAllView.setText(getString(R.string.sensor_selection_deselect_all));
        } else {
            selectAllView.setText(getString(R.string.sensor_selection_select_all));
        }
        SelectedSensors.instance.save(getBaseContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * An inner class, so each holder carries the activity that SensorCheckListener calls back
     * into.
     */
    public class SensorViewHolder extends RecyclerView.ViewHolder {

        public TextView selectedText;
        public ImageView sensorImage;
        public Switch selectedSwitch;
        // Owning activity, used by the switch listener to refresh the select-all label
        public final SensorsPickersActivity activity = SensorsPickersActivity.this;

        public SensorViewHolder(View itemView) {
            super(itemView);
            selectedText = itemView.findViewById(R.id.tv_selected_sensors);
            sensorImage = itemView.findViewById(R.id.sensor_image);
            selectedSwitch = itemView.findViewById(R.id.switch_selected);
        }
    }

    /**
     * Keeps the list reference it is given, so switch clicks change the SelectedSensors items
     * themselves.
     */
    public class SensorsAdapter extends RecyclerView.Adapter {

        public List<SensorSelectionItem> sensors;

        public SensorsAdapter(List<SensorSelectionItem> sensors) {
            this.sensors = sensors;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = InflateUtils.inflate(parent, R.layout.temperature_sensor_selection_item, parent, false);
            return new SensorViewHolder(view);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SensorViewHolder holder = (SensorViewHolder) viewHolder;
            SensorSelectionItem sensor = sensors.get(position);

            holder.selectedText.setText(sensor.label);
            // The icon depends on the sensor's type, which resolves a drawable against this
            // activity.
            holder.sensorImage.setImageResource(sensor.type.resolveDrawable(SensorsPickersActivity.this));
            holder.selectedSwitch.setChecked(sensor.selected);

            // A new listener is set on every bind, which ties a recycled switch to the sensor now
            // shown in its row.
            holder.selectedSwitch.setOnClickListener(new SensorCheckListener(holder, sensor));
        }

        @Override
        public int getItemCount() {
            return sensors.size();
        }
    }
}
