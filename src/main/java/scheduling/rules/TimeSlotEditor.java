/*
 * Opens a time picker for the start or stop time of one slot and writes the chosen time back. The
 * fragment creates one editor per bound row, assigns its start and stop views, which are tagged
 * with the slot, and attaches one click listener per end. The picker callback updates the tagged
 * slot and calls refreshList on the fragment, which must be a SchedulingRulesFragment.
 */
package scheduling.rules;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;

public class TimeSlotEditor {

	public TextView startView;
	public TextView stopView;
	public SchedulingRuleEventItem item;
	public Context context;
	public Fragment fragment;
	/**
	 * Slot validity captured at construction; the fragment reads it to color the row.
	 */
	public boolean enabled;

	public TimeSlotEditor(SchedulingRuleEventItem item, Context context, Fragment fragment) {

		this.item = item;
		this.context = context;
		this.fragment = fragment;
		enabled = item.isValidRange();

	}

	public class TimeSlotClickListener implements View.OnClickListener {

		public boolean isStart;

		public TimeSlotClickListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View v) {

			TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					if (isStart) {
						SchedulingRuleEventItem startItem = (SchedulingRuleEventItem) startView.getTag();
						startItem.setOnHour(hourOfDay);
						startItem.setOnMinute(minute);

					} else {
						SchedulingRuleEventItem stopItem = (SchedulingRuleEventItem) stopView.getTag();
						stopItem.setOffHour(hourOfDay);
						stopItem.setOffMinute(minute);
					}

					((SchedulingRulesFragment) fragment).refreshList();
				}
			};

			int defaultHour = isStart ? item.getOnHour() : item.getOffHour();
			int defaultMinute = isStart ? item.getOnMinute() : item.getOffMinute();
			// An unset hour or minute is -1 and opens the picker at 0; for example, a slot with no
			// start time opens at 00:00.
			TimePickerDialog dialog = new TimePickerDialog(context, listener, defaultHour == -1 ? 0 : defaultHour,
					defaultMinute == -1 ? 0 : defaultMinute, DateFormat.is24HourFormat(context));
			dialog.setTitle(isStart ? R.string.scheduling_rule_on_from_label : R.string.scheduling_rule_to_label);
			dialog.show();
		}

	}

}
