/*
 * Zero-argument callback that shows a failed command in a PageFragment's status area. It clears
 * the refreshing flag, sets the label to the failure string and the icon view to a fixed error
 * text, tints both red, animates them, and schedules the next poll with false. Every binding read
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

public final class ShowFailureStatus extends Lambda implements Function0 {
    public final PageFragment owner;

    public ShowFailureStatus(PageFragment pageFragment) {
        super(0);
        this.owner = pageFragment;
    }

    @Override
    public Object invoke() {
        // Resolved against the fragment's resources with no theme, before any binding is checked.
        ColorStateList statusColor = ResourcesCompat.getColorStateList(this.owner.getResources(), R.color.status_red, null);
        PageFragment pageFragment = this.owner;
        // Cleared before the views are touched, so ViewClickHandler accepts a new tap even if a
        // binding check below throws.
        pageFragment.isRefreshing = false;
        PageBinding binding = pageFragment.binding;
        if (binding != null) {
            binding.requestStatusLabel.setText(R.string.emergency_light_command_failure);
            binding.requestStatusLabel.setTextColor(statusColor);
            PageBinding binding2 = this.owner.binding;
            if (binding2 != null) {
                binding2.requestStatusIcon.setText("notification_error_full_stroke");
                binding2.requestStatusIcon.setTextColor(statusColor);
                PageFragment pageFragment2 = this.owner;
                PageBinding binding3 = pageFragment2.binding;
                if (binding3 != null) {
                    TextView textView = binding3.requestStatusIcon;
                    Intrinsics.checkNotNullExpressionValue(textView, "binding.requestStatusIcon");
                    PageBinding binding4 = this.owner.binding;
                    if (binding4 != null) {
                        TextView textView2 = binding4.requestStatusLabel;
                        Intrinsics.checkNotNullExpressionValue(textView2, "binding.requestStatusLabel");
                        // The icon and label are animated together, only after their text and
                        // color are set.
                        pageFragment2.animateCommandViews(new View[]{textView, textView2});
                        // false tells schedulePoll that the command failed; ShowSuccessStatus
                        // makes the same call with true.
                        PageFragment.schedulePoll(this.owner, false);
                        return Unit.INSTANCE;
                    }
                    // Each of these throw pairs belongs to one of the four nested binding checks.
                    // The helper always throws, so throw null is never reached.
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
