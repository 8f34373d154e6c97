package power;

/**
 * A screen that UiUpdateTask refreshes.
 */
public interface PowerSyncFragment {
    /**
     * Each implementation decides what force changes.
     */
    void refresh(boolean force);
}
