/*
 * Layout state that hides the escrow, override, simulation and plus buttons with GONE; the base
 * constructor makes the text view visible first.
 */
package ui.controls;

import android.view.View;
import android.widget.Button;

import views.ScheduleViews;

public class ButtonsHiddenState extends LayoutState {
	public ButtonsHiddenState(ScheduleViews scheduleViews) {
		super(scheduleViews);
		((Button) this.scheduleViews.escrowButton).setVisibility(View.GONE);
		((Button) this.scheduleViews.overrideButton).setVisibility(View.GONE);
		((Button) this.scheduleViews.simulationButton).setVisibility(View.GONE);
		((Button) this.scheduleViews.plusButton).setVisibility(View.GONE);

	}
}
