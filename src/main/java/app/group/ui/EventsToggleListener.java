/*
 * Shows the owner's events list while the toggle is checked and sets it to GONE when unchecked, so
 * the collapsed list takes no layout space.
 */
package app.group.ui;

import android.view.View;
import android.widget.CompoundButton;

public class EventsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SystemHealthView owner;

    public EventsToggleListener(SystemHealthView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.eventsView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
