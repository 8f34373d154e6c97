/*
 * One Observer class that serves three owners, selected by the constructor used: an
 * EliwellSearchFragment (kind 0), a CarouselFragment (kind 1) or a CarouselViewModel (kind 2).
 * Kind 2 turns WorkInfo updates into a new SensorReplacementScreenState on the view model's
 * modelData, keeping the position and replacing only the resource. Kinds 0 and 1 receive screen
 * states. Kind 0 moves the ViewPager and shows, hides or enables the fragment's buttons, and kind
 * 1 hands the state to the page's showState.
 */
package app.melsato.carousel;

import android.view.View;
import android.widget.Button;

import androidx.work.Data;
import androidx.work.WorkInfo;

import app.data.LoadingResource;
import app.data.ProgressResource;
import app.data.Resource;
import app.data.SuccessResource;

import app.ui.binding.FragmentMelsaToBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fenvozo.smartlink.ui.replace_sensor.MelsaToError;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

import app.util.MelsaToErrorsKt;

public final class ScreenStateObserver implements Observer {
  public final Object owner;
  /**
   * Fixed by the constructor. It picks both the branch in onChanged and the type that owner is
   * cast to.
   */
  public final int kind;

  @Override
  public final void onChanged(Object obj) {
    Button button;
    EliwellSearchFragment owner;
    Resource resource;
    switch (kind) {
      case 0: {
        owner = (EliwellSearchFragment) this.owner;
        SensorReplacementScreenState screenState = (SensorReplacementScreenState) obj;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullExpressionValue(screenState, "screenState");
        FragmentMelsaToBinding currentBinding = owner.binding;
        Intrinsics.checkNotNull(currentBinding);
        // Brings the pager to the state's position, skipping the call when the pager is already
        // there.
        if (currentBinding.viewPager.getCurrentItem() != screenState.position) {
          FragmentMelsaToBinding binding = owner.binding;
          Intrinsics.checkNotNull(binding);
          binding.viewPager.setCurrentItem(screenState.position);
        }
        Resource resourceInfo = screenState.resourceInfo;
        // Loading changes the buttons only on page 2: the next button is shown but disabled, the
        // secondary button is hidden, and the action button is hidden by the shared step at the
        // end.
        if (resourceInfo instanceof LoadingResource) {
          FragmentMelsaToBinding binding2 = owner.binding;
          Intrinsics.checkNotNull(binding2);
          if (binding2.viewPager.getCurrentItem() == 2) {
            FragmentMelsaToBinding binding3 = owner.binding;
            Intrinsics.checkNotNull(binding3);
            binding3.nextButton.setEnabled(false);
            FragmentMelsaToBinding binding4 = owner.binding;
            Intrinsics.checkNotNull(binding4);
            binding4.nextButton.setVisibility(View.VISIBLE);
            FragmentMelsaToBinding binding5 = owner.binding;
            Intrinsics.checkNotNull(binding5);
            binding5.secondaryButton.setVisibility(View.GONE);
            FragmentMelsaToBinding binding6 = owner.binding;
            Intrinsics.checkNotNull(binding6);
            button = binding6.actionButton;
          } else {
            // On any other page, a loading state leaves the buttons as they are.
            return;
          }
        } else if (resourceInfo instanceof SuccessResource) {
          FragmentMelsaToBinding binding7 = owner.binding;
          Intrinsics.checkNotNull(binding7);
          // When success arrives on a page after 2, the status view is shown and the next button
          // hidden. On page 2 or earlier, the pager jumps to page 2, the action button is hidden,
          // next is shown and enabled, and the secondary button is hidden.
          if (binding7.viewPager.getCurrentItem() > 2) {
            FragmentMelsaToBinding binding8 = owner.binding;
            Intrinsics.checkNotNull(binding8);
            binding8.statusView.setVisibility(View.VISIBLE);
            FragmentMelsaToBinding binding9 = owner.binding;
            Intrinsics.checkNotNull(binding9);
            button = binding9.nextButton;
          } else {
            FragmentMelsaToBinding binding10 = owner.binding;
            Intrinsics.checkNotNull(binding10);
            binding10.viewPager.setCurrentItem(2);
            FragmentMelsaToBinding binding11 = owner.binding;
            Intrinsics.checkNotNull(binding11);
            binding11.actionButton.setVisibility(View.GONE);
            FragmentMelsaToBinding binding12 = owner.binding;
            Intrinsics.checkNotNull(binding12);
            binding12.nextButton.setVisibility(View.VISIBLE);
            FragmentMelsaToBinding binding13 = owner.binding;
            Intrinsics.checkNotNull(binding13);
            binding13.nextButton.setEnabled(true);
            FragmentMelsaToBinding binding14 = owner.binding;
            Intrinsics.checkNotNull(binding14);
            button = binding14.secondaryButton;
          }
        } else if (resourceInfo instanceof ProgressResource) {
          boolean retry = true;
          MelsaToError melsaToError = MelsaToErrorsKt.toMelsaToError(
          		((ProgressResource) resourceInfo).progress);
          FragmentMelsaToBinding binding15 = owner.binding;
          Intrinsics.checkNotNull(binding15);
          binding15.viewPager.setCurrentItem(2);
          FragmentMelsaToBinding binding16 = owner.binding;
          Intrinsics.checkNotNull(binding16);
          binding16.actionButton.setVisibility(View.VISIBLE);
          FragmentMelsaToBinding binding17 = owner.binding;
          Intrinsics.checkNotNull(binding17);
          binding17.nextButton.setVisibility(View.GONE);
          int ordinal = melsaToError.ordinal();
          // Ordinals 0, 1, 7, 9 and 11 keep retry true. Ordinals 2 to 6, 8 and 10 set it false.
          // Any other ordinal throws NoWhenBranchMatchedException. For example, ordinal 4 gives
          // retry false, so the secondary button is hidden and the action button finishes the
          // activity.
          if (!(ordinal == 0 || ordinal == 1 || ordinal == 7 || ordinal == 9 || ordinal == 11)) {
            if (!(ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 5 || ordinal == 6 || ordinal == 8 || ordinal == 10)) {
              throw new NoWhenBranchMatchedException();
            }
            retry = false;
          }
          FragmentMelsaToBinding binding18 = owner.binding;
          Intrinsics.checkNotNull(binding18);
          binding18.secondaryButton.setVisibility(!retry ? View.GONE : View.VISIBLE);
          FragmentMelsaToBinding binding19 = owner.binding;
          Intrinsics.checkNotNull(binding19);
          // A new listener is set on each error, so the button always acts on the retry value of
          // the latest error.
          binding19.actionButton.setOnClickListener(new ReplaceActionClickListener(retry, owner));
          return;
        } else {
          // Any other Resource subtype is ignored.
          return;
        }
        // Shared last step of the loading and success branches: hides whichever button the branch
        // picked.
        button.setVisibility(View.GONE);
        return;
      }
      case 1: {
        CarouselFragment fragment = (CarouselFragment) this.owner;
        SensorReplacementScreenState sensorReplacementScreenState = (SensorReplacementScreenState) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(sensorReplacementScreenState, "screenState");
        // All drawing for a carousel page is left to showState.
        fragment.showState(sensorReplacementScreenState);
        return;
      }
      default: {
        CarouselViewModel viewModel = (CarouselViewModel) this.owner;
        WorkInfo workInfo = (WorkInfo) obj;
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Intrinsics.checkNotNullParameter(workInfo, "workInfo");
        // Work state ordinals: 1 running, 2 succeeded, 3 failed.
        int ordinal = workInfo.getState().ordinal();
        SensorReplacementScreenState newState = null;
        MutableLiveData<SensorReplacementScreenState> mutableLiveData;
        // Any state other than running, succeeded or failed returns without touching modelData.
        if (ordinal != 1) {
          if (ordinal != 2) {
            if (ordinal != 3) {
              return;
            }
            Data outputData = workInfo.getOutputData();
            // Defaults to -1 when the output has no "ERROR_CODE" entry or the entry is not an
            // Integer, so the error mapping still gets a value.
            int intValue = -1;
            Object errorCode = outputData.getKeyValueMap().get("ERROR_CODE");
            if (errorCode instanceof Integer) {
              intValue = (Integer) errorCode;
            }
            mutableLiveData = viewModel.modelData;
            SensorReplacementScreenState value = mutableLiveData.getValue();
            if (value != null) {
              // Mask 1 keeps the current position and swaps in the error resource. For example, a
              // state at position 2 with no code sent becomes position 2 with
              // ProgressResource(-1).
              newState = SensorReplacementScreenState.copy(value, 0, new ProgressResource<>(intValue), 1);
            }
          } else {
            mutableLiveData = viewModel.modelData;
            SensorReplacementScreenState value2 = mutableLiveData.getValue();
            if (value2 != null) {
              resource = new SuccessResource<>(Unit.INSTANCE);
              newState = SensorReplacementScreenState.copy(value2, 0, resource, 1);
            }
          }
        } else {
          mutableLiveData = viewModel.modelData;
          SensorReplacementScreenState value3 = mutableLiveData.getValue();
          if (value3 != null) {
            resource = new LoadingResource<>(null, 1);
            // The same mask-1 copy is used for loading and success, so the pager position survives
            // every work update.
            newState = SensorReplacementScreenState.copy(value3, 0, resource, 1);
          }
        }
        // When modelData held no value, newState stays null and null is set.
        mutableLiveData.setValue(newState);
        return;
      }
    }
  }

  public ScreenStateObserver(EliwellSearchFragment fragment) {
    this.kind = 0;
    this.owner = fragment;
  }

  public ScreenStateObserver(CarouselFragment carouselFragment) {
    this.kind = 1;
    this.owner = carouselFragment;
  }

  public ScreenStateObserver(CarouselViewModel carouselViewModel) {
    this.kind = 2;
    this.owner = carouselViewModel;
  }

  }
