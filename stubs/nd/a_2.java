/*
 * Stand-in for the walkthrough-overlay library's chained guide (TourGuide's ChainTourGuide, named
 * nd.a_2 in the app's code), not served by any registry here. Only the members the app uses:
 * a = highlighted view, e = tool tip, f = pointer, g = overlay, h = sequence; d() plays the next
 * step. A step is a dimmed frame over the screen with the tool tip card beside the anchor view and
 * the pointer on it; a tap on the frame goes on to the next step, the last one closes it.
 */
package nd;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 {
    public View a;
    public f_2 e;
    public q0.j_2 f;
    public c_2 g;
    public e_2 h;

    final Activity activity;
    FrameLayout frame;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Plays the next step of this guide's sequence (the first one on the first call). */
    public void d() {
        if (h == null) {
            show();
            return;
        }
        if (h.current >= 0 && h.current < h.a.length) {
            h.a[h.current].hide();
        }
        h.current++;
        if (h.current < h.a.length) {
            h.a[h.current].show();
        }
    }

    void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        frame = new FrameLayout(activity);
        // Unlike TourGuide, which cuts a hole around the anchor, this stub dims the whole frame;
        // the overlay's c, d and f are ignored.
        if (g != null) {
            frame.setBackgroundColor(g.a);
            frame.setClickable(g.b);
            frame.setOnClickListener(g.e);
        }
        int[] rootPos = new int[2];
        int[] anchorPos = new int[2];
        root.getLocationInWindow(rootPos);
        a.getLocationInWindow(anchorPos);
        int x = anchorPos[0] - rootPos[0];
        int y = anchorPos[1] - rootPos[1];
        if (f != null) {
            View dot = new View(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(f.b);
            dot.setBackground(circle);
            int size = 48;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = x + (a.getWidth() - size) / 2;
            lp.topMargin = y + (a.getHeight() - size) / 2;
            frame.addView(dot, lp);
        }
        // The tool tip's shadow flag c is ignored here.
        if (e != null && e.e != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | (e.d & Gravity.HORIZONTAL_GRAVITY_MASK);
            lp.topMargin = (e.d & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                    ? Math.max(0, y - a.getHeight()) : y + a.getHeight();
            if (e.a != 0) {
                e.e.setBackgroundColor(e.a);
            }
            frame.addView(e.e, lp);
            if (e.b != null) {
                e.e.startAnimation(e.b);
            }
        }
        root.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void hide() {
        if (frame != null && frame.getParent() != null) {
            frame.removeAllViews();
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame = null;
    }
}
