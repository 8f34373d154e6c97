/*
 * Click listener whose constructor picks one of two actions. For a PageFragment it starts a
 * command: it sets isRefreshing, animates the progress bar and label, and calls sendCommand with
 * ShowSuccessStatus and ShowFailureStatus, both of which clear the flag again. For a
 * GarveRoSyncFragment it moves the fragment to state 2 and sends a last-info events request whose
 * response goes to SyncEventsCallback. Each path ignores taps while its earlier request is still
 * marked as running.
 */
package app.garvero;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvozo.smartlink.network.dwh.api.EventsApi;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncFragment;

import app.api.SpiceManager;
import androidx.fragment.app.FragmentActivity;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.ui.binding.PageBinding;
import util.ResourceUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * View listener for several screens. kind selects the action and target must be the type that
 * kind's constructor took.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickHandler(PageFragment owner) {
        this.kind = 0;
        this.target = owner;
    }

    public ViewClickHandler(GarveRoSyncFragment owner) {
        this.kind = 1;
        this.target = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            PageFragment pageFragment = (PageFragment) this.target;
            Intrinsics.checkNotNullParameter(pageFragment, "this$0");
            // A tap while a command is pending is dropped. The flag is set right after this check,
            // before any view work, so a quick second tap returns here.
            if (pageFragment.isRefreshing) {
                return;
            }
            pageFragment.isRefreshing = true;
            PageBinding binding = pageFragment.binding;
            if (binding != null) {
                ProgressBar progressBar = binding.commandProgress;
                Intrinsics.checkNotNullExpressionValue(progressBar, "binding.commandProgress");
                PageBinding binding2 = pageFragment.binding;
                if (binding2 != null) {
                    TextView textView = binding2.commandProgressLabel;
                    Intrinsics.checkNotNullExpressionValue(textView, "binding.commandProgressLabel");
                    // The progress views are animated before the request is sent.
                    pageFragment.animateCommandViews(new View[]{progressBar, textView});
                    pageFragment.sendCommand(new ShowSuccessStatus(pageFragment), new ShowFailureStatus(pageFragment));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else {
            // Any kind other than 0 takes this branch, so target must be a GarveRoSyncFragment.
            GarveRoSyncFragment garveRoSyncFragment = (GarveRoSyncFragment) this.target;
            Intrinsics.checkNotNullParameter(garveRoSyncFragment, "this$0");
            // Ordinals 1 and 2 count as busy; any other state lets the sync start.
            int ordinal = ResourceUtils.ordinal(garveRoSyncFragment.state);
            boolean inProgress = true;
            if (ordinal != 1 && ordinal != 2) {
                inProgress = false;
            }
            if (inProgress) {
                return;
            }
            garveRoSyncFragment.setState(2);
            SpiceManager apiClient = garveRoSyncFragment.apiClient();
            EventsApi.LastInfoEventsRequest request = new EventsApi.LastInfoEventsRequest();
            FragmentActivity activity = garveRoSyncFragment.getActivity();
            SyncEventsCallback callback = new SyncEventsCallback(garveRoSyncFragment, activity);
            Objects.requireNonNull(apiClient);
            // Same SpiceManager pattern as the command request: a null cache key and zero
            // duration, with a callback built from the fragment and its activity, which may be
            // null.
            apiClient.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
        }
    }
}
