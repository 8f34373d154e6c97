/*
 * Stand-in for the walkthrough-overlay library's Sequence and its SequenceBuilder (TourGuide,
 * named nd.e_2 and nd.e_2.a_2 in the app's code): a = the steps, b = how it goes on (1 = a tap on
 * the overlay), d = the guide that plays it. Only the members the app uses.
 */
package nd;

public class e_2 {
    public nd.a_2[] a;
    public int b;
    public nd.a_2 d;

    int current = -1;

    public e_2(a_2 builder, Object unused) {
        this.a = builder.a;
        this.b = builder.b;
    }

    public static class a_2 {
        public nd.a_2[] a;
        public int b;
    }
}
