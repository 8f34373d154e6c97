package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.ui.group.ImageWithAlarmView;

/**
 * Holds references to the views of a card item so callers avoid repeated lookups; which concrete
 * type secondaryView has depends on the constructor that built the instance.
 */
public final class CardItemBinding {
   public final CardView cardView;
   public final TextView subtitleView;
   public final TextView titleView;
   // A TextView or an ImageWithAlarmView, depending on the constructor used
   public final Object secondaryView;

   /**
    * The root view is accepted but not stored.
    */
   public CardItemBinding(View root, CardView cardView, TextView subtitleView, TextView titleView, TextView secondaryView) {
      this.cardView = cardView;
      this.subtitleView = subtitleView;
      this.titleView = titleView;
      this.secondaryView = secondaryView;
   }

   /**
    * The image view is accepted but not stored.
    */
   public CardItemBinding(CardView cardView, ImageView imageView, ImageWithAlarmView secondaryView, TextView subtitleView, TextView titleView) {
      this.cardView = cardView;
      this.secondaryView = secondaryView;
      this.subtitleView = subtitleView;
      this.titleView = titleView;
   }
}
