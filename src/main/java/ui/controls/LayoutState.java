/*
 * Base for layout states: holds the schedule views and makes their text view visible on
 * construction.
 */
package ui.controls;

import android.view.View;
import android.widget.TextView;

import views.ScheduleViews;

public class LayoutState {

	public final ScheduleViews scheduleViews;

	public LayoutState(ScheduleViews scheduleViews) {
		((TextView) scheduleViews.txtView).setVisibility(View.VISIBLE);
		this.scheduleViews = scheduleViews;
	}
}
