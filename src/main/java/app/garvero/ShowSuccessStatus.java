/*
 * Zero-argument callback that shows a successful command in a PageFragment's status area. It
 * clears the refreshing flag, sets the label to the success string and the icon view to a fixed OK
 * text, tints both green, animates them, and schedules the next poll with true. Every binding read
 * has its own null check, and a missing binding throws UninitializedPropertyAccessException
 * instead of updating the screen.
 */
package app.garvero;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.smartlink.R;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import androidx.core.content.res.ResourcesCompat;
import app.ui.binding.PageBinding;
import kotlin.jvm.internal.Intrinsics;

public final class ShowSuccessStatus extends Lambda implements Function0 {
    public final PageFragment owner;

    public ShowSuccessStatus(PageFragment pageFragment) {
        super(0);
        this.owner = pageFragment;
    }

    @Override
    public Object invoke() {
        // Clearing isRefreshing first lets ViewClickHandler accept the next tap. The failure
        // callback clears the flag only after loading its color.
        this.owner.isRefreshing = false;
        ColorStateList statusColor = ResourcesCompat.getColorStateList(this.owner.getResources(), R.color.status_green, null);
        PageBinding binding = this.owner.binding;
        if (binding != null) {
            binding.requestStatusLabel.setText(R.string.emergency_light_command_success);
            binding.requestStatusLabel.setTextColor(statusColor);
            PageBinding binding2 = this.owner.binding;
            if (binding2 != null) {
                // The icon TextView gets a fixed text value and the same green color list as the
                // label.
                binding2.requestStatusIcon.setText("notification_ok_wired");
                binding2.requestStatusIcon.setTextColor(statusColor);
                PageFragment pageFragment = this.owner;
                PageBinding binding3 = pageFragment.binding;
                if (binding3 != null) {
                    TextView textView = binding3.requestStatusIcon;
                    Intrinsics.checkNotNullExpressionValue(textView, "binding.requestStatusIcon");
                    PageBinding binding4 = this.owner.binding;
                    if (binding4 != null) {
                        TextView textView2 = binding4.requestStatusLabel;
                        Intrinsics.checkNotNullExpressionValue(textView2, "binding.requestStatusLabel");
                        pageFragment.animateCommandViews(new View[]{textView, textView2});
                        // true reports success to schedulePoll; ShowFailureStatus makes the same
                        // call with false.
                        PageFragment.schedulePoll(this.owner, true);
                        return Unit.INSTANCE;
                    }
                    // The helper always throws, so throw null is never reached, whichever of the
                    // four binding checks failed.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
