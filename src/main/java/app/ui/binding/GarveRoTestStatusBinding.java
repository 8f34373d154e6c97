package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Views of one emergency-light test card (layout group_detail_emergency_light_test_status): the
 * check icon, the date and the label each in its own view.
 */
public final class GarveRoTestStatusBinding {
   public final CardView cardView;
   /** The check icon. */
   public final TextView titleView;
   /** The date of the test. */
   public final TextView subtitleView;
   /** The label of the test. */
   public final TextView alarmView;

   /**
    * root is not kept; only the card and its three texts are.
    */
   public GarveRoTestStatusBinding(View root, CardView cardView, TextView checkView, TextView dateView, TextView labelView) {
      this.cardView = cardView;
      // The title view holds the check icon, the subtitle the date and the alarm view the label.
      this.titleView = checkView;
      this.subtitleView = dateView;
      this.alarmView = labelView;
   }
}
