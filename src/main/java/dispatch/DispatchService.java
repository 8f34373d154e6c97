package dispatch;

import refresh.PageRefreshTask;

/**
 * Takes the refresh tasks that UiUpdateTask hands on.
 */
public interface DispatchService {
    /**
     * Called once for each refresh task handed on.
     */
    void dispatch(PageRefreshTask task);
}
