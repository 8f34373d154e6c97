/*
 * Carries the fragment's onLocationUpdated call in a Runnable so that applyLocation can post it to
 * the UI thread.
 */
package app.ui;

public class LocationUpdateRunnable implements Runnable {
    public final LocationPickerFragment fragment;

    public LocationUpdateRunnable(LocationPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.onLocationUpdated();
    }
}
