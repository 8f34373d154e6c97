/*
 * Shows one group's detail screen, titled with the label of the Group in the "argGroup" extra, and
 * turns each action the detail fragment reports into navigation. Most callbacks build an EDIT
 * intent for the target screen, put the group, channel or id in as an extra and start it, while
 * the standby and alarm screens are started for a result. A result code of 7841 coming back is
 * handed on to this activity's own caller and closes it, so that code unwinds through several
 * screens. The consumption callbacks store period selections in AppPreferences before opening the
 * consumption screen.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.ui.scheduling.SchedulingActivity;
import com.fenvozo.smartlink.ui.replace_sensor.MelsaToActivity;
import com.fenvozo.smartlink.ui.alarm.AlarmActivity;
import com.fenvozo.smartlink.ui.standby.StandByActivity;
import com.fenvozo.smartlink.ui.consumption.ConsumptionActivity;
import com.fenvozo.smartlink.ui.efficiency.EfficiencyActivity;
import com.fenvozo.smartlink.ui.efficiency.EfficiencyCreateActivity;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsActivity;
import com.fenvozo.smartlink.ui.event.EventTimelineActivity;
import com.fenvozo.smartlink.ui.reports.TempReportActivity;

import app.data.AppPreferences;
import app.ui.TitledDialogBuilder;
import app.ui.ToolbarActivity;

/**
 * The detail of a group.
 */
public class GroupDetailActivity extends ToolbarActivity
        implements GroupDetailFragment.GroupDetailListener {
    // The screens below are other parts'; they are named by class name until they are in the build.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7841 is passed on unchanged; setResult comes before onBackPressed so the caller receives
        // it when this activity finishes.
        if (resultCode == 7841) {
            setResult(7841);
            onBackPressed();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras and the group must be present, because the title reads the group's label.
        Group argGroup = (Group) getIntent().getExtras().getSerializable("argGroup");
        // The drawer indicator is always off here, so the toolbar's home button acts as Up,
        // handled in onOptionsItemSelected.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar()
                .setTitle(argGroup.getLabelText());
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_detail_activity;
    }

    @Override
    public int getMenuId() {
        return R.id.view_group_action;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMelsaTo(Group group, Channel channel) {
        // Replace sensor
        if (channel.getReplaceable() == 1) {
            Intent sensor = new Intent("android.intent.action.EDIT", null,
                    this, MelsaToActivity.class);
            sensor.putExtra("melsaToGroup", group);
            startActivity(sensor);
        // Outdated firmware popup
        } else if (channel.getReplaceable() == 2) {
            TitledDialogBuilder builder = new
                    TitledDialogBuilder(this, null, null);
            builder.setTitleResource(R.string.replace_sensor_bad_firmware_popup_title);
            builder.setMessageResource(R.string.replace_sensor_bad_firmware_popup_body);
            builder.setPositiveButton(R.string.replace_sensor_bad_firmware_popup_ok, null);
            builder.create().show();
        }
    }

    @Override
    public void onConsumptionComparison(Group group, ConsumptionPeriod cp1,
                                   ConsumptionPeriod cp2) {
        // Both selections are stored under the group's id, cp2 with flag false and cp1 with flag
        // true, before the consumption screen opens and can read them.
        AppPreferences.setPeriodSelection(group.getGroupId(), false,
                cp2.getSelectionType(), cp2.getStart());
        AppPreferences.setPeriodSelection(group.getGroupId(), true,
                cp1.getSelectionType(), cp1.getStart());
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, ConsumptionActivity.class);
        intent.putExtra(
                "com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP", group);
        startActivity(intent);
    }


    @Override
    public void onViewConsumption(Group group) {
        // Only the true-flag selection is reset to a null type and start; the false-flag one keeps
        // whatever was stored before, such as by an earlier comparison.
        AppPreferences.setPeriodSelection(group.getGroupId(), true, null, null);
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, ConsumptionActivity.class);
        intent.putExtra(
                "com.fenvozo.smartlink.ui.consummation.EXTRA_GROUP", group);
        startActivity(intent);
    }

    @Override
    public void onViewEvents(String groupId) {
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, EventTimelineActivity.class);
        // EventTimelineActivity reads this key to scope its timeline to the group and turn off its
        // drawer indicator.
        intent.putExtra("com.fenvozo.smartlink.ui.event.EXTRA_GROUP_ID", groupId);
        startActivity(intent);
    }

    @Override
    public void onStartEfficiency(Group group) {
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, EfficiencyCreateActivity.class);
        intent.putExtra(
                "group", group);
        startActivity(intent);
    }

    @Override
    public void onStandby(Channel channel, String standByGroup) {
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, StandByActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("argChannel", channel);
        intent.putExtra("StandByGroup", standByGroup);
        intent.putExtras(bundle);
        // Started for a result so a 7841 returned from the standby screen reaches
        // onActivityResult; the request code 0 is not checked there.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onEmergencyLightsCommands(Group group) {
        // The only action here started with VIEW rather than EDIT.
        Intent intent = new Intent("android.intent.action.VIEW", null,
                this, GarveRoCommandsActivity.class);
        intent.putExtra("argGroup", group);
        startActivity(intent);
    }

    @Override
    public void onEmptyReferencePeriodSelected(Group group) {
        // Opens the efficiency screen, not the create screen that onStartEfficiency uses.
        Intent intent = new Intent("android.intent.action.EDIT", null,
                this, EfficiencyActivity.class);
        intent.putExtra(
                "group", group);
        startActivity(intent);
    }

    @Override
    public void onAddRule(Group group) {
        // Open alarm activity

        Intent intent = new Intent("android.intent.action.EDIT", null, this, AlarmActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("alarmGroup", group);
        intent.putExtras(bundle);
        // Started for a result, like standby, so a 7841 from the alarm screen also closes this
        // one.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onTemperatureReport(Group group) {
        Intent intent = new Intent("android.intent.action.EDIT", null, this, TempReportActivity.class);
        intent.putExtra("temperatureReportGroup", (group));
        startActivity(intent);

    }

    /**
     * Yes of the obsolete reference periods dialog: the periods are deleted by the dialog's own
     * listener, nothing is left to do here.
     */
    @Override
    public void onConfirmed(Group group) {
    }

    @Override
    public void onManageScheduling(Group group) {
        Intent intent = new Intent("android.intent.action.EDIT", null, this, SchedulingActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("group", group);
        intent.putExtras(bundle);
        startActivity(intent,bundle);

    }
}
