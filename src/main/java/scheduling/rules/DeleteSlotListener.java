/*
 * Deletes one slot from the edited rule when its row's delete control is clicked.
 */
package scheduling.rules;

import android.view.View;

public class DeleteSlotListener implements View.OnClickListener {
	public final SchedulingRulesFragment.SlotAdapter adapter;
	public final int index;

	public DeleteSlotListener(SchedulingRulesFragment.SlotAdapter adapter, int index) {
		this.adapter = adapter;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		adapter.getFragment().rule.getHours().remove(index);
		// Rebinds all rows, so the remaining rows' listeners get their shifted indices.
		adapter.getFragment().refreshList();
	}
}
