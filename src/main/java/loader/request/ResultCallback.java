package loader.request;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Callback supporting success and failure results
 *
 */
public interface ResultCallback<RESULT> {
    /**
     * Called when an async operation successfully completed
     */
    void onResult(RESULT result);

    /**
     * Called when an async operation failed to complete
     */
    void onFailure(SpiceException error);
}
