package loader.request;

/**
 * Callback that supports cancellation in addition to success and failure results.
 *
 */
public interface CancellableResultCallback<RESULT> extends ResultCallback<RESULT> {
    /**
     * Called when the async operation was cancelled
     */
    void onCancel();
}
