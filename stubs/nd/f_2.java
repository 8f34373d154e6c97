/*
 * Stand-in for the walkthrough-overlay library's ToolTip (TourGuide, named nd.f_2 in the app's
 * code): e = the card view, a = background colour, b = entrance animation, c = shadow,
 * d = gravity against the anchor. Only the members the app sets.
 */
package nd;

import android.view.ViewGroup;
import android.view.animation.Animation;

public class f_2 {
    public ViewGroup e;
    public int a;
    public Animation b;
    public boolean c;
    public int d;
}
