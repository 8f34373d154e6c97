package screen;

import app.data.AppPreferences;

/**
 * The consumption screen as AppPreferences sees it: its data loader, reloaded when demo mode starts.
 */
public class ConsumptionScreen implements AppPreferences.ConsumptionListener {

    /**
     * Null until the screen sets it; its reload runs when demo mode starts.
     */
    public Loader loader;

    public interface Loader {
        void reload();
    }
}
