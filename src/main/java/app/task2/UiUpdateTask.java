/*
 * Performs one UI update as a Runnable, chosen by an integer kind that each constructor fixes
 * together with the object it stores. Kind 0 hands the shared TaskDependencies to their dispatcher
 * inside a new PageRefreshTask, and kind 1 asks a PowerSyncFragment to refresh. Kinds 2 and 3
 * rewrite a fragment's bound views from that fragment's current state. Those view branches re-read
 * the fragment's binding before each use and throw through the Kotlin runtime if it is null, so
 * they can only complete while the fragment's views exist, and, as with any Android view change,
 * on the main thread.
 */
package app.task2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.Intrinsics;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncFragment;
import app.garvero.PageFragment;
import pages.SyncStateMap;
import power.PowerSyncFragment;
import refresh.PageRefreshTask;
import util.ResourceUtils;

/**
 * Runs one of several updates; which one depends on the constructor that was used.
 */
public final class UiUpdateTask implements Runnable {
    /**
     * Both fields are final and set together in each constructor, which keeps the cast in run
     * matched to the type actually stored here.
     */
    public final Object target;
    /**
     * Selects the branch in run: 0 for TaskDependencies, 1 for PowerSyncFragment, 2 for
     * PageFragment, 3 for GarveRoSyncFragment.
     */
    public final int kind;

    public UiUpdateTask(TaskDependencies target) {
        kind = 0;
        this.target = target;
    }

    public UiUpdateTask(PowerSyncFragment target) {
        kind = 1;
        this.target = target;
    }

    public UiUpdateTask(PageFragment target) {
        kind = 2;
        this.target = target;
    }

    public UiUpdateTask(GarveRoSyncFragment target) {
        kind = 3;
        this.target = target;
    }

    // Validates the state and maps its ordinal through the sync state table.
    private static int mappedState(int state) {
        ResourceUtils.checkValid(state);
        // The table is indexed by ordinal, so an ordinal outside SyncStateMap.mapping's bounds
        // throws ArrayIndexOutOfBoundsException; run calls this once per view that uses it,
        // repeating the check and lookup each time.
        return SyncStateMap.mapping[ResourceUtils.ordinal(state)];
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                var dependencies = (TaskDependencies) target;
                // This branch does no refresh work itself; it passes a PageRefreshTask built from
                // the same dependencies to the dispatcher.
                dependencies.dispatcher.dispatch(new PageRefreshTask(dependencies));
            }
            case 1 -> {
                var powerFragment = (PowerSyncFragment) target;
                powerFragment.refresh(false);
            }
            case 2 -> {
                var pageFragment = (PageFragment) target;
                // The binding is read again before each view access rather than held in one local,
                // and each read fails with an uninitialized-property error if it is null.
                var binding = pageFragment.binding;
                if (binding == null) Intrinsics.throwUninitializedProperty("binding");
                binding.headlineText.setText(pageFragment.headline());
                var binding2 = pageFragment.binding;
                if (binding2 == null) Intrinsics.throwUninitializedProperty("binding");
                binding2.commandButton.setText(pageFragment.commandText());
                var binding3 = pageFragment.binding;
                if (binding3 == null) Intrinsics.throwUninitializedProperty("binding");
                binding3.commandButton.setEnabled(pageFragment.isCommandEnabled());
                // This branch only hides the command button when there is no command; it has no
                // path that makes the button visible again.
                if (!pageFragment.hasCommand()) {
                    var binding4 = pageFragment.binding;
                    if (binding4 == null) Intrinsics.throwUninitializedProperty("binding");
                    pageFragment.hideViews(new View[]{binding4.commandButton});
                }
                Number software = pageFragment.imageResource();
                // The new resource becomes null when it equals the cached one: with 7 cached, a
                // new 7 skips the image update so a running animation is not restarted, while a
                // new 8 is cached and applied.
                Number softwareNullable = software.intValue() != pageFragment.currentImageResource ? software : null;
                if (softwareNullable != null) {
                    var software2 = softwareNullable.intValue();
                    pageFragment.currentImageResource = software2;
                    var binding5 = pageFragment.binding;
                    if (binding5 == null) Intrinsics.throwUninitializedProperty("binding");
                    ImageView imageView2 = binding5.image;
                    imageView2.setImageResource(software2);
                    Drawable drawable2 = imageView2.getDrawable();
                    // An animation-list drawable does not play just by being set, so it is started
                    // here; any other drawable type is left as set.
                    AnimationDrawable animationDrawable2 = (drawable2 instanceof AnimationDrawable) ? (AnimationDrawable) drawable2 : null;
                    if (animationDrawable2 != null) animationDrawable2.start();
                }
                // getActivity is null when the fragment is not attached to an activity, so the
                // title is set only while attached.
                Activity activity2 = pageFragment.getActivity();
                if (activity2 != null) activity2.setTitle(pageFragment.title());
            }
            case 3 -> {
                var fragment = (GarveRoSyncFragment) target;
                // Each view below is driven by one of two keys: mappedState, the ordinal passed
                // through SyncStateMap.mapping, or the raw ordinal itself; since the two can
                // differ, each switch must be read against the key it uses.
                var binding = fragment.binding;
                if (binding == null) Intrinsics.throwUninitializedProperty("binding");
                // Mapped state 3 selects the instruction head and body and, below, hides the steps
                // container; any other mapped value shows the ongoing texts with the steps
                // visible.
                binding.headText.setText(switch (mappedState(fragment.state)) {
                    case 3 -> R.string.emergency_lights_sync_instructions_head;
                    default -> R.string.emergency_lights_sync_ongoing_global_head;
                });
                var binding2 = fragment.binding;
                if (binding2 == null) Intrinsics.throwUninitializedProperty("binding");
                binding2.bodyText.setText(switch (mappedState(fragment.state)) {
                    case 3 -> R.string.emergency_lights_sync_instructions_body;
                    default -> R.string.emergency_lights_sync_ongoing_global_body;
                });
                var binding3 = fragment.binding;
                if (binding3 == null) Intrinsics.throwUninitializedProperty("binding");
                binding3.stepsContainer.setVisibility(switch (mappedState(fragment.state)) {
                    case 3 -> View.GONE;
                    default -> View.VISIBLE;
                });
                var binding4 = fragment.binding;
                if (binding4 == null) Intrinsics.throwUninitializedProperty("binding");
                TextView status = binding4.firstStepStatus;
                // The inner switch gives INVISIBLE for mapped state 1 and VISIBLE otherwise, and
                // the comparison passes that value through, so mapped 1 hides the status while
                // still reserving its space.
                status.setVisibility((switch (mappedState(fragment.state)) {
                    case 1 -> View.INVISIBLE;
                    default -> View.VISIBLE;
                }) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                // Text and colour follow the raw ordinal: 2, 3 and 5 give the ok string in green,
                // 4 the error string in red, and any other ordinal, such as 0 or 1, the timer
                // string in medium grey.
                status.setText(switch (ResourceUtils.ordinal(fragment.state)) {
                    case 2, 3 -> "notification_ok_wired";
                    case 4 -> "notification_error_full_stroke";
                    case 5 -> "notification_ok_wired";
                    default -> "timer";
                });
                status.setTextColor(ResourcesCompat.getColor(status.getResources(), switch (ResourceUtils.ordinal(fragment.state)) {
                    case 2, 3 -> R.color.status_green;
                    case 4 -> R.color.status_red;
                    case 5 -> R.color.status_green;
                    default -> R.color.medium_grey;
                }, null));
                var binding5 = fragment.binding;
                if (binding5 == null) Intrinsics.throwUninitializedProperty("binding");
                // The first-step progress indicator is the inverse of the status: visible only for
                // mapped state 1, exactly where the status is hidden.
                binding5.firstStepProgress.setVisibility((switch (mappedState(fragment.state)) {
                    case 1 -> View.VISIBLE;
                    default -> View.INVISIBLE;
                }) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                var binding6 = fragment.binding;
                if (binding6 == null) Intrinsics.throwUninitializedProperty("binding");
                // Greys the first label for mapped state 3, the same value that shows the
                // instructions and hides the steps.
                binding6.firstStepLabel.setTextColor(ResourcesCompat.getColor(fragment.getResources(), switch (mappedState(fragment.state)) {
                    case 3 -> R.color.medium_grey;
                    default -> R.color.text_default;
                }, null));
                var binding7 = fragment.binding;
                if (binding7 == null) Intrinsics.throwUninitializedProperty("binding");
                TextView countdownTimer = binding7.secondStepStatus;
                // Mapped state 2 hides the second status and, below, shows its progress indicator,
                // the same pairing the first step uses for mapped state 1.
                countdownTimer.setVisibility((switch (mappedState(fragment.state)) {
                    case 2 -> View.INVISIBLE;
                    default -> View.VISIBLE;
                }) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                // By raw ordinal, 2 and 5 give the error string in red and 3 the ok string in
                // green; any other ordinal, for example 4, shows the timer string in medium grey.
                countdownTimer.setText(switch (ResourceUtils.ordinal(fragment.state)) {
                    case 2 -> "notification_error_full_stroke";
                    case 3 -> "notification_ok_wired";
                    case 5 -> "notification_error_full_stroke";
                    default -> "timer";
                });
                countdownTimer.setTextColor(ResourcesCompat.getColor(countdownTimer.getResources(), switch (ResourceUtils.ordinal(fragment.state)) {
                    case 2 -> R.color.status_red;
                    case 3 -> R.color.status_green;
                    case 5 -> R.color.status_red;
                    default -> R.color.medium_grey;
                }, null));
                var binding8 = fragment.binding;
                if (binding8 == null) Intrinsics.throwUninitializedProperty("binding");
                binding8.secondStepProgress.setVisibility((switch (mappedState(fragment.state)) {
                    case 2 -> View.VISIBLE;
                    default -> View.INVISIBLE;
                }) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                var binding9 = fragment.binding;
                if (binding9 == null) Intrinsics.throwUninitializedProperty("binding");
                // The second label is grey for raw ordinals 0, 1 and 4 and takes the default text
                // colour for the rest.
                binding9.secondStepLabel.setTextColor(ResourcesCompat.getColor(fragment.getResources(), switch (ResourceUtils.ordinal(fragment.state)) {
                    case 0, 1, 4 -> R.color.medium_grey;
                    default -> R.color.text_default;
                }, null));
                var binding10 = fragment.binding;
                if (binding10 == null) Intrinsics.throwUninitializedProperty("binding");
                // The third step group is shown only for raw ordinals 3, 4 and 5; GONE removes it
                // from the layout for the others.
                binding10.thirdStepGroup.setVisibility(switch (ResourceUtils.ordinal(fragment.state)) {
                    case 3, 4, 5 -> View.VISIBLE;
                    default -> View.GONE;
                });
                var binding11 = fragment.binding;
                if (binding11 == null) Intrinsics.throwUninitializedProperty("binding");
                TextView notifFailedLabel = binding11.thirdStepStatus;
                // Only mapped state 5 gives the ok string in green; every other mapped value shows
                // the error string in red.
                notifFailedLabel.setText(switch (mappedState(fragment.state)) {
                    case 5 -> "notification_ok_wired";
                    default -> "notification_error_full_stroke";
                });
                notifFailedLabel.setTextColor(ResourcesCompat.getColor(notifFailedLabel.getResources(), switch (mappedState(fragment.state)) {
                    case 5 -> R.color.status_green;
                    default -> R.color.status_red;
                }, null));
                var binding12 = fragment.binding;
                if (binding12 == null) Intrinsics.throwUninitializedProperty("binding");
                TextView mainLabel = binding12.resultText;
                // Uses the same split as the third step: success text and green for mapped state
                // 5, failure text and red for any other.
                mainLabel.setText(switch (mappedState(fragment.state)) {
                    case 5 -> R.string.emergency_lights_sync_success;
                    default -> R.string.emergency_lights_sync_failure;
                });
                mainLabel.setTextColor(ResourcesCompat.getColor(mainLabel.getResources(), switch (mappedState(fragment.state)) {
                    case 5 -> R.color.status_green;
                    default -> R.color.status_red;
                }, null));
                var binding13 = fragment.binding;
                if (binding13 == null) Intrinsics.throwUninitializedProperty("binding");
                // binding13 serves both sync button calls. The button appears for raw ordinals 0,
                // 4 and 5; 4 and 5 label it as retry, while 0 keeps the plain sync label.
                binding13.syncButton.setVisibility(switch (ResourceUtils.ordinal(fragment.state)) {
                    case 0, 4, 5 -> View.VISIBLE;
                    default -> View.GONE;
                });
                binding13.syncButton.setText(switch (ResourceUtils.ordinal(fragment.state)) {
                    case 4, 5 -> R.string.emergency_lights_sync_retry_button;
                    default -> R.string.emergency_lights_sync_button;
                });
            }
        }
    }
}
