package views;

/**
 * The views of the replace-sensor help panel that its layout states show and hide: the text and
 * the four buttons.
 */
public class ScheduleViews {
    public Object txtView;
    public Object escrowButton;
    public Object overrideButton;
    public Object simulationButton;
    public Object plusButton;
}
