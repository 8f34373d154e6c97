/*
 * Stand-in for the walkthrough-overlay library's overlay click listener of a sequence (TourGuide,
 * named nd.d_2 in the app's code): a tap on the overlay plays the sequence's next step.
 */
package nd;

import android.view.View;

public class d_2 implements View.OnClickListener {
    final e_2 sequence;

    public d_2(e_2 sequence) {
        this.sequence = sequence;
    }

    @Override
    public void onClick(View view) {
        sequence.d.d();
    }
}
