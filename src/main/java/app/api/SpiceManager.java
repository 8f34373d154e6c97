package app.api;

import com.octo.android.robospice.SpiceService;

/**
 * The app's one request manager: RoboSpice's SpiceManager, started in onStart and stopped in onStop
 * by its owner. Listeners are called on the main thread; stop drops the pending ones.
 */
public class SpiceManager extends com.octo.android.robospice.SpiceManager {

    /** Marks the screen that owns a manager (ConnectionActivity sets itself here). */
    public interface SpiceConnectionListener {}

    public SpiceConnectionListener connectionListener;

    /**
     * BaseFragment builds one with DwhSpiceService.
     */
    public SpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    /** RoboSpice throws when a manager that never started is stopped; owners stop without checking. */
    public synchronized void stop() {
        // Guarded so an owner stopped before it ever started doesn't throw.
        if (isStarted()) {
            shouldStop();
        }
    }
}
