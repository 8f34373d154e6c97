/*
 * Holds thirteen views of the emergency-light command page, handed in by the caller. It keeps the
 * barriers, bottom adjuster and container along with the views that show content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the emergency-light command page (layout emergency_light_command_fragment).
 */
public final class PageBinding {
   public final ScrollView root;
   public final ImageView image;
   public final TextView commandBehavior;
   public final View commandBottomAdjuster;
   public final Button commandButton;
   public final Barrier commandButtonBottomBarrier;
   public final Barrier commandButtonTopBarrier;
   public final ConstraintLayout commandContainer;
   public final TextView headlineText;
   public final ProgressBar commandProgress;
   public final TextView commandProgressLabel;
   public final TextView requestStatusIcon;
   public final TextView requestStatusLabel;

   /**
    * Fourteen views come in. The last one, rootView, is not stored, and root is the ScrollView
    * given as the first argument.
    */
   public PageBinding(ScrollView root, ImageView commandAnimation, TextView commandBehavior, View commandBottomAdjuster,
                      Button commandButton, Barrier commandButtonBottomBarrier, Barrier commandButtonTopBarrier,
                      ConstraintLayout commandContainer, TextView commandDescription, ProgressBar commandProgress,
                      TextView commandProgressLabel, TextView requestStatusIcon, TextView requestStatusLabel, View rootView) {
      this.root = root;
      // The fields take their readers' names: image is the command animation view, and
      // headlineText is the command description.
      this.image = commandAnimation;
      this.commandBehavior = commandBehavior;
      this.commandBottomAdjuster = commandBottomAdjuster;
      this.commandButton = commandButton;
      this.commandButtonBottomBarrier = commandButtonBottomBarrier;
      this.commandButtonTopBarrier = commandButtonTopBarrier;
      this.commandContainer = commandContainer;
      this.headlineText = commandDescription;
      // The progress label, status icon and status label are all TextView, so their order must
      // match the signature, or they fill the wrong fields without any compile error.
      this.commandProgress = commandProgress;
      this.commandProgressLabel = commandProgressLabel;
      this.requestStatusIcon = requestStatusIcon;
      this.requestStatusLabel = requestStatusLabel;
   }
}
