/*
 * Click handler for the action button that ScreenStateObserver installs when the work reports an
 * error, with retry set according to the error kind. With retry, it asks the parent
 * MelsaToActivity to confirm exit and hands it a PageRefreshTask built for the owner fragment.
 * Without retry, it cancels the view model's work and finishes the activity.
 */
package app.melsato.carousel;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.fenvozo.smartlink.ui.replace_sensor.MelsaToActivity;

import tasks.PageRefreshTask;

public final class ReplaceActionClickListener implements View.OnClickListener {
  public final boolean retry;
  public final EliwellSearchFragment owner;

  @Override
  public final void onClick(View view) {
    EliwellSearchFragment owner = this.owner;
    Intrinsics.checkNotNullParameter(owner, "this$0");
    if (retry) {
      MelsaToActivity parentActivity = owner.parentActivity;
      if (parentActivity != null) {
        // What happens with the task after confirmation is decided by the activity; this listener
        // only supplies it.
        parentActivity.confirmExit(new PageRefreshTask(owner));
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("parentActivity");
        throw null;
      }
    } else {
      CarouselViewModel viewModel = owner.viewModel;
      if (viewModel != null) {
        // The work is cancelled before the parentActivity check, so a missing activity still
        // leaves the work cancelled when the throw follows.
        viewModel.cancelWork();
        Activity parentActivity2 = owner.parentActivity;
        if (parentActivity2 != null) {
          parentActivity2.finish();
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("parentActivity");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
      }
    }
  }

  public ReplaceActionClickListener(boolean retry, EliwellSearchFragment fragment) {
    this.retry = retry;
    this.owner = fragment;
  }

  }
