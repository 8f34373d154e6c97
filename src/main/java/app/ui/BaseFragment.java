package app.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.network.dwh.service.DwhSpiceService;

import app.api.SpiceManager;

/**
 * Base of the app's fragments: one request manager for the DWH server, running from onStart to
 * onStop (requests made before onStart run once it starts), and the app as the tracker. Each
 * getter name is one the subclasses call.
 */
public class BaseFragment extends Fragment {
    /**
     * One manager per fragment instance, created with it.
     */
    private final SpiceManager spiceManager = new SpiceManager(DwhSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        // Starting needs a context, so it waits for onStart. Requests queued earlier run from
        // here.
        spiceManager.start(requireContext());
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop. Pending listeners are dropped, so callbacks don't reach a
        // stopped fragment.
        spiceManager.stop();
        super.onStop();
    }

    /**
     * All five request getters return this same manager.
     */
    public SpiceManager getRequestExecutor() {
        return spiceManager;
    }

    public SpiceManager requestExecutor() {
        return spiceManager;
    }

    public SpiceManager getRequestManager() {
        return spiceManager;
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public SpiceManager apiClient() {
        return spiceManager;
    }

    /** The host's action bar. */
    public ActionBar getTitleBar() {
        // The host must be an AppCompatActivity. The result is null when the host has no action
        // bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Every tracker getter returns the same application instance.
     */
    public SmartlinkApplication getTracker() {
        return SmartlinkApplication.getInstance();
    }

    public SmartlinkApplication getAnalytics() {
        return SmartlinkApplication.getInstance();
    }

    public SmartlinkApplication getAnalyticsManager() {
        return SmartlinkApplication.getInstance();
    }

    public SmartlinkApplication screenTracker() {
        return SmartlinkApplication.getInstance();
    }

    public SmartlinkApplication getScreenHelper() {
        return SmartlinkApplication.getInstance();
    }

    public SmartlinkApplication getSmartlinkApplication() {
        return SmartlinkApplication.getInstance();
    }
}
