package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.ui.group.ImageWithAlarmView;

/**
 * Holds references to the views of an emergency-light group card so callers avoid repeated lookups.
 */
public final class CardItemBinding {
   public final CardView cardView;
   public final TextView groupName;
   public final TextView groupStatus;
   public final ImageWithAlarmView cardIcon;

   /**
    * The image view is accepted but not stored.
    */
   public CardItemBinding(CardView cardView, ImageView imageView, ImageWithAlarmView secondaryView, TextView subtitleView, TextView titleView) {
      this.cardView = cardView;
      this.cardIcon = secondaryView;
      this.groupName = subtitleView;
      this.groupStatus = titleView;
   }
}
