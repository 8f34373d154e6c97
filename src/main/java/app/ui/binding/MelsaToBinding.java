package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvozo.smartlink.R;

import views.ViewFinder;

// Views of the sensor-replacement address page (layout replace_sensor_fragment).
public final class MelsaToBinding {
   public final Button buttonScan;
   public final EditText editTextCapCharacters1;
   public final EditText editTextCapCharacters2;
   public final EditText editTextCapCharacters3;
   public final EditText editTextCapCharacters4;
   public final EditText editTextCapCharacters5;
   public final EditText editTextCapCharacters6;
   public final EditText editTextCapCharacters7;
   public final EditText editTextCapCharacters8;
   public final TextView fontIndicator;
   public final TextView identificationStatus;
   public final TextView macAddressTitle;
   public final TextView qrCodeInfo;
   public final ConstraintLayout rootView;
   public final TextView textViewMainLabel;
   public final LinearLayout viewMAC;
   public final LinearLayout viewMacValidation;

   public static MelsaToBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflated without attaching so the lookups below run on the detached tree; attaching is
      // done by hand only when the caller asks for it.
      View root = inflater.inflate(R.layout.replace_sensor_fragment, parent, false);
      // When attachToParent is true, parent must be non-null or addView throws.
      if (attachToParent) {
         parent.addView(root);
      }

      // Id of the view being looked up, reported if it is missing
      int missingId = R.id.buttonScan;
      // Each lookup runs only if every earlier one succeeded, so the order here fixes which
      // missing id is reported.
      Button buttonScan = (Button)ViewFinder.find(root, R.id.buttonScan);
      if (buttonScan != null) {
         missingId = R.id.editTextCapCharacters1;
         EditText editText1 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters1);
         if (editText1 != null) {
            missingId = R.id.editTextCapCharacters2;
            EditText editText2 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters2);
            if (editText2 != null) {
               missingId = R.id.editTextCapCharacters3;
               EditText editText3 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters3);
               if (editText3 != null) {
                  missingId = R.id.editTextCapCharacters4;
                  EditText editText4 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters4);
                  if (editText4 != null) {
                     missingId = R.id.editTextCapCharacters5;
                     EditText editText5 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters5);
                     if (editText5 != null) {
                        missingId = R.id.editTextCapCharacters6;
                        EditText editText6 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters6);
                        if (editText6 != null) {
                           missingId = R.id.editTextCapCharacters7;
                           EditText editText7 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters7);
                           if (editText7 != null) {
                              missingId = R.id.editTextCapCharacters8;
                              EditText editText8 = (EditText)ViewFinder.find(root, R.id.editTextCapCharacters8);
                              if (editText8 != null) {
                                 missingId = R.id.fontIndicator;
                                 TextView fontIndicator = (TextView)ViewFinder.find(root, R.id.fontIndicator);
                                 if (fontIndicator != null) {
                                    missingId = R.id.identificationStatus;
                                    TextView identificationStatus = (TextView)ViewFinder.find(root, R.id.identificationStatus);
                                    if (identificationStatus != null) {
                                       missingId = R.id.imageView2;
                                       ImageView imageView2 = (ImageView)ViewFinder.find(root, R.id.imageView2);
                                       if (imageView2 != null) {
                                          // The root is cast here, after the image lookup; a
                                          // layout whose root is not a ConstraintLayout fails with
                                          // ClassCastException rather than the missing-view error.
                                          ConstraintLayout rootLayout = (ConstraintLayout)root;
                                          missingId = R.id.macAddressTitle;
                                          TextView macAddressTitle = (TextView)ViewFinder.find(root, R.id.macAddressTitle);
                                          if (macAddressTitle != null) {
                                             missingId = R.id.qrCodeInfo;
                                             TextView qrCodeInfo = (TextView)ViewFinder.find(root, R.id.qrCodeInfo);
                                             if (qrCodeInfo != null) {
                                                missingId = R.id.textViewMainLabel;
                                                TextView textViewMainLabel = (TextView)ViewFinder.find(root, R.id.textViewMainLabel);
                                                if (textViewMainLabel != null) {
                                                   missingId = R.id.viewMAC;
                                                   LinearLayout viewMAC = (LinearLayout)ViewFinder.find(root, R.id.viewMAC);
                                                   if (viewMAC != null) {
                                                      missingId = R.id.viewMacValidation;
                                                      LinearLayout viewMacValidation = (LinearLayout)ViewFinder.find(root, R.id.viewMacValidation);
                                                      if (viewMacValidation != null) {
                                                         // The root layout is passed twice, as root and as
                                                         // the layout itself, because the layout root doubles
                                                         // as that view.
                                                         return new MelsaToBinding(rootLayout, buttonScan, editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8, fontIndicator, identificationStatus, imageView2, rootLayout, macAddressTitle, qrCodeInfo, textViewMainLabel, viewMAC, viewMacValidation);
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when some lookup returned null; the resource name of the first absent id goes
      // into the message.
      String resourceName = root.getResources().getResourceName(missingId);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * The image view and the second layout argument are accepted but not stored.
    */
   public MelsaToBinding(ConstraintLayout rootView, Button buttonScan, EditText editTextCapCharacters1, EditText editTextCapCharacters2, EditText editTextCapCharacters3, EditText editTextCapCharacters4, EditText editTextCapCharacters5, EditText editTextCapCharacters6, EditText editTextCapCharacters7, EditText editTextCapCharacters8, TextView fontIndicator, TextView identificationStatus, ImageView imageView2, ConstraintLayout melsaToLayout, TextView macAddressTitle, TextView qrCodeInfo, TextView textViewMainLabel, LinearLayout viewMAC, LinearLayout viewMacValidation) {
      this.rootView = rootView;
      this.buttonScan = buttonScan;
      this.editTextCapCharacters1 = editTextCapCharacters1;
      this.editTextCapCharacters2 = editTextCapCharacters2;
      this.editTextCapCharacters3 = editTextCapCharacters3;
      this.editTextCapCharacters4 = editTextCapCharacters4;
      this.editTextCapCharacters5 = editTextCapCharacters5;
      this.editTextCapCharacters6 = editTextCapCharacters6;
      this.editTextCapCharacters7 = editTextCapCharacters7;
      this.editTextCapCharacters8 = editTextCapCharacters8;
      this.fontIndicator = fontIndicator;
      this.identificationStatus = identificationStatus;
      this.macAddressTitle = macAddressTitle;
      this.qrCodeInfo = qrCodeInfo;
      this.textViewMainLabel = textViewMainLabel;
      this.viewMAC = viewMAC;
      this.viewMacValidation = viewMacValidation;
   }
}
