/*
 * A vertical compound view that inflates its layout into itself, pads 12dp above and below, and
 * exposes its icon, message, expand toggle and events container as public fields for callers to
 * fill.
 */
package app.group.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.display.DisplayUtils;

import com.fenvozo.smartlink.R;

public class SystemHealthView extends LinearLayout {

    public ImageView icon;
    public TextView  message;
    public ToggleButton  expandButton;
    public LinearLayout  eventsView;


    public SystemHealthView(Context context){
        super(context);

        inflate(getContext(), R.layout.system_health_view, this);
        setOrientation(VERTICAL);
        final int pad = (int) DisplayUtils.dpToPx(12, getContext());
        setPadding(0, pad, 0, pad);

        this.icon = findViewById(R.id.system_health_icon_view);
        this.message = findViewById(R.id.system_health_message_view);
        this.eventsView = findViewById(R.id.events_view);
        // The events list and the expand toggle both start GONE; once the toggle is shown,
        // checking it reveals the events through EventsToggleListener.
        this.eventsView.setVisibility(GONE);
        this.expandButton = findViewById(R.id.expand_button);
        this.expandButton.setVisibility(GONE);
        this.expandButton.setOnCheckedChangeListener(new EventsToggleListener(this));

    }

}
