/*
 * Builds an alert dialog with a blue title bar and a help body whose texts and image are chosen by
 * the tag the fragment was shown with. Four tags are recognized, and the body's close button
 * dismisses the dialog through the fragment.
 */
package app.ui.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;

import fragment.BaseDialogFragment;

import pl.droidsonroids.gif.GifImageView;

public class PairingHelpDialog extends BaseDialogFragment {
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View titleLayout = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_blue_title, null, false);
      // The dialog must be shown with a non-null tag, since each branch below calls equals on it.
      String tag = this.getTag();
      TextView titleView = titleLayout.findViewById(R.id.title_view);
      titleView.setText(R.string.dispatch_pairing_help_title);
      View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dispatch_pairing_help, null, false);
      TextView descriptionView = contentView.findViewById(R.id.help_description);
      GifImageView helpImage = contentView.findViewById(R.id.help_image);
      // The fragment tag selects which help text and image are shown
      int imageRes;
      // A tag that matches none of the four branches keeps the title set above and the layout's
      // own description and image.
      if (tag.equals("help_slelb")) {
         descriptionView.setText(R.string.dispatch_pairing_help_description_elb);
         imageRes = R.drawable.elb_help;
         helpImage.setImageResource(imageRes);
      } else if (tag.equals("help_sleld")) {
         descriptionView.setText(R.string.dispatch_pairing_help_description_eld);
         imageRes = R.drawable.eld;
         helpImage.setImageResource(imageRes);
      } else if (tag.equals("help_manuel_elb")) {
         // The two manual variants replace the pairing title set earlier with the manual-help
         // title.
         titleView.setText(R.string.sign_up_step3_manual_help_title);
         descriptionView.setText(R.string.sign_up_step3_manual_help_message);
         imageRes = R.drawable.help_pairing;
         helpImage.setImageResource(imageRes);
      } else if (tag.equals("help_manuel_eld")) {
         titleView.setText(R.string.sign_up_step3_manual_help_title);
         // Gone, so the description takes no space for this variant.
         descriptionView.setVisibility(View.GONE);
         imageRes = R.drawable.eld_help;
         helpImage.setImageResource(imageRes);
      }

      // The listener sits on a button inside the content view, not on an AlertDialog button.
      // Closing therefore goes through the fragment's dismissDialog.
      contentView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PairingHelpDialog.this.dismissDialog(false, false);
         }
      });
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      // The inflated title layout becomes the custom title and the content view the dialog body.
      builder.setCustomTitle(titleLayout);
      builder.setView(contentView);
      return builder.create();
   }
}
