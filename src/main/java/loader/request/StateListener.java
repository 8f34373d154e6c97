package loader.request;

/**
 * Notified of every load state change of a request.
 */
public interface StateListener {
    /**
     * Called on all state changes for a request.
     */
    void onStateChanged(LoadRequest request);
}
