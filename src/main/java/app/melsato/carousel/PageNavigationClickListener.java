/*
 * Handles several carousel buttons in one class, with the action code fixed at construction
 * choosing the behaviour. Action 0 moves the ViewPager one page forward. Action 1 hides both
 * buttons and starts a replacement through the owner's CarouselViewModel. Any other value finishes
 * the parent activity. Every branch reads its state from the owning EliwellSearchFragment
 * (binding, viewModel, newMacAddress, channelToReplace, replaceGroup, parentActivity), so those
 * must be set before the click.
 */
package app.melsato.carousel;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.binding.FragmentMelsaToBinding;

import kotlin.jvm.internal.Intrinsics;

import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;

import java.util.UUID;

import androidx.viewpager.widget.PagerAdapter;

public final class PageNavigationClickListener implements View.OnClickListener {
  public final EliwellSearchFragment owner;
  /**
   * 0 means next page, 1 means start the replacement, and any other value closes the activity.
   */
  public final int action;

  @Override
  public final void onClick(View view) {
    EliwellSearchFragment owner;
    switch (action) {
      case 0: {
        owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        FragmentMelsaToBinding binding = owner.binding;
        Intrinsics.checkNotNull(binding);
        ViewPager viewPager = binding.viewPager;
        // Moves one page forward, for example from page 1 to page 2. ViewPager clamps the index to
        // its page count, so on the last page the page stays the same.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        return;
      }
      case 1: {
        owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        FragmentMelsaToBinding binding2 = owner.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.actionButton.setVisibility(View.GONE);
        FragmentMelsaToBinding binding3 = owner.binding;
        Intrinsics.checkNotNull(binding3);
        binding3.secondaryButton.setVisibility(View.GONE);
        CarouselViewModel viewModel = owner.viewModel;
        // Holds the name of whichever property turns out to be missing, so the shared throw at the
        // end can report it. Once all checks pass, the variable is reused for the channel id.
        String selectedDevice = "viewModel";
        if (viewModel != null) {
          selectedDevice = "newMacAddress";
          String macAddress = owner.newMacAddress;
          // A null MAC address means the property was never set, so the click throws instead of
          // starting work.
          if (macAddress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("newMacAddress");
            throw null;
          } else {
            Channel channelToReplace = owner.channelToReplace;
            Intrinsics.checkNotNull(channelToReplace);
            // The channel id and the group id below are the other two inputs to startReplacement,
            // alongside the MAC address.
            selectedDevice = channelToReplace.getChannelId();
            Intrinsics.checkNotNullExpressionValue(selectedDevice, "channelToReplace!!.channelId");
            Group group = owner.replaceGroup;
            Intrinsics.checkNotNull(group);
            String groupId = group.getGroupId();
            Intrinsics.checkNotNullParameter(groupId, "groupId");
            // Cancel the previous replacement work before enqueueing a new one.
            UUID workerId = viewModel.workerId;
            if (workerId != null) {
              viewModel.workManager.cancelWorkById(workerId);
            }
            viewModel.startReplacement(macAddress, selectedDevice, groupId);
            FragmentMelsaToBinding binding4 = owner.binding;
            Intrinsics.checkNotNull(binding4);
            PagerAdapter adapter = binding4.viewPager.getAdapter();
            if (adapter != null) {
              // Notifies the adapter's observers, so the pages rebind after the replacement starts.
              adapter.notifyDataSetChanged();
            }
            CarouselViewModel viewModel2 = owner.viewModel;
            if (viewModel2 != null) {
              FragmentMelsaToBinding binding5 = owner.binding;
              Intrinsics.checkNotNull(binding5);
              // Passes the page the pager is showing now to updateState.
              viewModel2.updateState(binding5.viewPager.getCurrentItem());
              return;
            }
            // Reached only when the view model is null at this point. The shared throw below then
            // names "viewModel".
            selectedDevice = "viewModel";
          }
        }
        // Single exit for missing properties: throws with the property name held in
        // selectedDevice.
        Intrinsics.throwUninitializedPropertyAccessException(selectedDevice);
        throw null;
      }
      default:
        owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // The default action closes the hosting activity. A null parentActivity throws instead.
        Activity parentActivity = owner.parentActivity;
        if (parentActivity != null) {
          parentActivity.finish();
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("parentActivity");
          throw null;
        }
    }
  }

  public PageNavigationClickListener(EliwellSearchFragment fragment, int action) {
    this.action = action;
    this.owner = fragment;
  }

  }
