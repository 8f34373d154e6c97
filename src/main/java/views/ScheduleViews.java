package views;

import android.view.View;

import com.fenvozo.smartlink.R;

/**
 * Views of the sensor replacement help panel (layout replace_sensor_help): its text and its four
 * buttons.
 */
public final class ScheduleViews {
    public final View txtView;
    public final View escrowButton;
    public final View overrideButton;
    public final View simulationButton;
    public final View plusButton;

    /**
     * root must hold the replace_sensor_help layout. findViewById gives null for a missing id, so
     * that field stays null.
     */
    public ScheduleViews(View root) {
        txtView = root.findViewById(R.id.help_text);
        escrowButton = root.findViewById(R.id.help_button1);
        overrideButton = root.findViewById(R.id.help_button2);
        simulationButton = root.findViewById(R.id.help_button3);
        plusButton = root.findViewById(R.id.help_button4);
    }
}
