/*
 * Stand-in for the walkthrough-overlay library's Overlay (TourGuide, named nd.c_2 in the app's
 * code): a = background colour, b = the overlay takes the clicks, c = no click through the hole,
 * d = style, e = click listener, f = hole radius. Only the members the app sets.
 */
package nd;

import android.view.View;

public class c_2 {
    public int a;
    public boolean b;
    public boolean c;
    public int d;
    public View.OnClickListener e;
    public int f;
}
