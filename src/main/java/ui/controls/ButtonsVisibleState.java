/*
 * Layout state that makes the escrow, override, simulation and plus buttons visible; the base
 * constructor makes the text view visible first.
 */
package ui.controls;

import android.view.View;
import android.widget.Button;

import views.ScheduleViews;

public class ButtonsVisibleState extends LayoutState {
	public ButtonsVisibleState(ScheduleViews scheduleViews) {
		super(scheduleViews);
		((Button) this.scheduleViews.escrowButton).setVisibility(View.VISIBLE);
		((Button) this.scheduleViews.overrideButton).setVisibility(View.VISIBLE);
		((Button) this.scheduleViews.simulationButton).setVisibility(View.VISIBLE);
		((Button) this.scheduleViews.plusButton).setVisibility(View.VISIBLE);

	}
}
