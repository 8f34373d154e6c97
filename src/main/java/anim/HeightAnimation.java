/*
 * Interpolates a view's layout height on each frame and requests a new layout so the change shows.
 */
package anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's height from where it is to the target height.
 */
public class HeightAnimation extends Animation {
    private final View view;
    private final int startHeight;
    private final int targetHeight;

    public HeightAnimation(View view, int targetHeight) {
        this.view = view;
        // The start height is read once at construction, so the view needs layout params by then.
        // MATCH_PARENT or WRAP_CONTENT is a negative constant and would be used as the start as it
        // is.
        this.startHeight = view.getLayoutParams().height;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 0, target 200 and interpolated time 0.25 give a height of 50.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
