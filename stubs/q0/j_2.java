/*
 * Stand-in for the walkthrough-overlay library's Pointer (TourGuide, named q0.j_2 in the app's
 * code): a dot drawn on the anchor view, b = its colour. Only the members the app uses.
 */
package q0;

public class j_2 {
    public int b;

    public j_2(int style) {
    }
}
