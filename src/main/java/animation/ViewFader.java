package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades a view in, or collapses it.
 */
public class ViewFader {

    /** Makes the view visible, its alpha going from 0 to 1 over the given milliseconds. */
    public static void fade(View view, int durationMillis) {
        // Alpha is zeroed before the view is shown, so no frame appears fully opaque.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // The property animator starts on its own at the next frame.
        view.animate().alpha(1f).setDuration(durationMillis);
    }

    /** Shrinks the view's height to nothing, then hides it. */
    public static void collapse(final View view) {
        final int startHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view. Its height stays shrunk, so showing it again
                // needs the height reset.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // One millisecond per dp: 300 px at density 2 gives 150 ms. A zero measured height gives 0
        // ms.
        animation.setDuration((int) (startHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
}
