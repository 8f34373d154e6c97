/*
 * Holds eight views of the emergency-light info card, handed in by the caller. The constructor
 * receives all nineteen views of the layout and drops the barriers and label views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;

import com.fenvozo.smartlink.ui.emergency_light.GarveRoTestStatusAtom;

/**
 * Views of the emergency-light info card of the group detail (layout
 * group_detail_emergency_light_info), under the names GarveRoStatusMolecule reads.
 */
public final class GarveRoInfoBinding {
   public final View rootView;
   public final CardView cardView;
   /** Battery code. */
   public final TextView fontIndicator;
   /** Device model. */
   public final TextView macAddressTitle;
   /** Next duration test. */
   public final TextView textViewMainLabel;
   /** Next functional test. */
   public final TextView editTextCapCharacters2;
   /** Last duration test. */
   public final GarveRoTestStatusAtom viewMAC;
   /** Last functional test. */
   public final GarveRoTestStatusAtom viewMacValidation;

   /**
    * Many parameters share a type, so swapping two TextView or two GarveRoTestStatusAtom arguments
    * compiles but fills the wrong field. Keep batteryCode before deviceModel, lastDurationTest
    * before lastFunctionalTest, and nextDurationTest before nextFunctionalTest.
    */
   public GarveRoInfoBinding(View root, CardView card, TextView batteryCode, Barrier batteryCodeBarrierBottom, Barrier batteryCodeBarrierTop, TextView batteryCodeLabel, TextView deviceModel, Barrier deviceModelBarrier, TextView deviceModelLabel, GarveRoTestStatusAtom lastDurationTest, GarveRoTestStatusAtom lastFunctionalTest, TextView nextDurationTest, Barrier nextDurationTestBarrier, TextView nextDurationTestLabel, TextView nextFunctionalTest, Barrier nextFunctionalTestBarrier, TextView nextFunctionalTestLabel, Barrier nextTestHorizontalBarrier, TextView nextTestLabel) {
      this.rootView = root;
      this.cardView = card;
      // Only these eight assignments keep a view; the other eleven arguments are not stored.
      this.fontIndicator = batteryCode;
      this.macAddressTitle = deviceModel;
      this.textViewMainLabel = nextDurationTest;
      this.editTextCapCharacters2 = nextFunctionalTest;
      this.viewMAC = lastDurationTest;
      this.viewMacValidation = lastFunctionalTest;
   }
}
