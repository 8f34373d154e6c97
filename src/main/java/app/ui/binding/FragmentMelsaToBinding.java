/*
 * Wraps a view already inflated from the carousel layout: bind looks up the pager, three buttons,
 * a status view and four circle images under root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.fenvozo.smartlink.R;

/**
 * Views of the sensor search carousel (layout replace_sensor_fragment_eliwell_search).
 */
public final class FragmentMelsaToBinding {
    public final View root;
    public final ViewPager viewPager;
    public final Button nextButton;
    public final Button secondaryButton;
    public final Button actionButton;
    public final View statusView;
    public final ImageView imgCircle1Eliwell;
    public final ImageView imgCircle2Eliwell;
    public final ImageView imgCircle3Eliwell;
    public final ImageView imgCircle4Eliwell;

    private FragmentMelsaToBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.view_pager_eliwell);
        nextButton = root.findViewById(R.id.bt_fragment_eliwell_next);
        // The field names differ from the ids: secondaryButton is the retry button and
        // actionButton is the done button.
        secondaryButton = root.findViewById(R.id.bt_fragment_eliwell_retry);
        actionButton = root.findViewById(R.id.bt_fragment_eliwell_done);
        statusView = root.findViewById(R.id.status_view);
        imgCircle1Eliwell = root.findViewById(R.id.img_circle1_eliwell);
        imgCircle2Eliwell = root.findViewById(R.id.img_circle2_eliwell);
        imgCircle3Eliwell = root.findViewById(R.id.img_circle3_eliwell);
        imgCircle4Eliwell = root.findViewById(R.id.img_circle4_eliwell);
    }

    /**
     * Lookups run at once, so the view must be inflated first. A missing id leaves that field
     * null, and the fields keep the views found at this moment even if the tree changes later.
     */
    public static FragmentMelsaToBinding bind(View root) {
        return new FragmentMelsaToBinding(root);
    }
}
