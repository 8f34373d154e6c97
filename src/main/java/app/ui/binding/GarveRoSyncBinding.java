/*
 * Stores fourteen of the twenty-four views of the clock-sync page, passed in by the caller, under
 * the names their readers use. These are the header and body text, the sync button, the container
 * of the steps and each step's status, with a progress bar and a label for the first two steps
 * only. Barriers, the bottom adjuster, the outer container and the icon measurer are taken and
 * dropped.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

/**
 * Views of the emergency-light clock-sync page (layout emergency_light_sync_fragment), named as
 * their readers name them: the three steps, the result and the button.
 */
public final class GarveRoSyncBinding {
   public final ScrollView root;
   public final Button syncButton;
   public final TextView headText;
   public final TextView bodyText;
   public final ConstraintLayout stepsContainer;
   public final TextView firstStepStatus;
   public final ProgressBar firstStepProgress;
   public final TextView firstStepLabel;
   public final TextView secondStepStatus;
   public final ProgressBar secondStepProgress;
   public final TextView secondStepLabel;
   public final Group thirdStepGroup;
   public final TextView thirdStepStatus;
   public final TextView resultText;

   /**
    * Body comes before header among the arguments, so swapping them compiles but shows the body as
    * the headline.
    */
   public GarveRoSyncBinding(ScrollView root, View syncBottomAdjuster, Button syncButton, Barrier syncButtonTopBarrier,
                             ConstraintLayout syncContainer, TextView syncDescriptionBody, TextView syncDescriptionHeader,
                             Barrier feedbackBottomBarrier, TextView feedbackIcon, TextView feedbackLabel,
                             ProgressBar feedbackProgress, Barrier feedbackTopBarrier, Barrier iconBarrier,
                             Barrier sendingBottomBarrier, TextView sendingIcon, TextView sendingLabel,
                             ProgressBar sendingProgress, ConstraintLayout progressBlock, Barrier statusBottomBarrier,
                             Group statusGroup, TextView statusIcon, TextView statusIconMeasurer, TextView statusLabel,
                             Barrier statusTopBarrier) {
      this.root = root;
      this.syncButton = syncButton;
      this.headText = syncDescriptionHeader;
      this.bodyText = syncDescriptionBody;
      this.stepsContainer = progressBlock;
      // The first step is made of the sending views, the second of the feedback views, and the
      // third of the status group and icon.
      this.firstStepStatus = sendingIcon;
      this.firstStepProgress = sendingProgress;
      this.firstStepLabel = sendingLabel;
      this.secondStepStatus = feedbackIcon;
      this.secondStepProgress = feedbackProgress;
      this.secondStepLabel = feedbackLabel;
      this.thirdStepGroup = statusGroup;
      this.thirdStepStatus = statusIcon;
      // The result text is the status label, which sits beside the third step's icon and group.
      this.resultText = statusLabel;
   }
}
