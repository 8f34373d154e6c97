package app.melsato.carousel;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.binding.FragmentMelsaToBinding;

import checks.KotlinChecks;

import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;

import java.util.UUID;

import pager.PagerAdapter;

/**
 * A single click listener class. The action code picks the behaviour: 0 goes to the next page, 1
 * starts a replacement, and any other value finishes the parent activity.
 */
public final class PageNavigationClickListener implements View.OnClickListener {
  public final MelsaToFragment owner;
  public final int action;

  @Override
  public final void onClick(View view) {
    MelsaToFragment owner;
    switch (action) {
      case 0: {
        owner = this.owner;
        int i = MelsaToFragment.DEFAULT_POSITION;
        KotlinChecks.checkNotNullParameter(owner, "this$0");
        FragmentMelsaToBinding binding = owner.binding;
        KotlinChecks.checkNotNull(binding);
        ViewPager viewPager = binding.viewPager;
        // The ViewPager clamps this to its last page, so on the final page the click has no
        // effect.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        return;
      }
      case 1: {
        owner = this.owner;
        int i2 = MelsaToFragment.DEFAULT_POSITION;
        KotlinChecks.checkNotNullParameter(owner, "this$0");
        FragmentMelsaToBinding binding2 = owner.binding;
        KotlinChecks.checkNotNull(binding2);
        binding2.actionButton.setVisibility(View.GONE);
        FragmentMelsaToBinding binding3 = owner.binding;
        KotlinChecks.checkNotNull(binding3);
        binding3.secondaryButton.setVisibility(View.GONE);
        CarouselViewModel viewModel = owner.viewModel;
        // Holds the name of the missing property so the shared throw below can report it. It is
        // reused for the channel id once the checks pass.
        String selectedDevice = "viewModel";
        if (viewModel != null) {
          selectedDevice = "newMacAddress";
          String macAddress = owner.newMacAddress;
          // A null value here means the late-init property was read before it was set, so this
          // throws.
          if (macAddress == null) {
            KotlinChecks.throwUninitializedPropertyAccessException("newMacAddress");
            throw null;
          } else {
            Channel channelToReplace = owner.channelToReplace;
            KotlinChecks.checkNotNull(channelToReplace);
            selectedDevice = channelToReplace.getChannelId();
            KotlinChecks.checkNotNullExpressionValue(selectedDevice, "channelToReplace!!.channelId");
            Group group = owner.replaceGroup;
            KotlinChecks.checkNotNull(group);
            String groupId = group.getGroupId();
            KotlinChecks.checkNotNullParameter(groupId, "groupId");
            // Cancel the previous replacement work before enqueueing a new one.
            UUID workerId = viewModel.workerId;
            // Cancelling the old worker first keeps at most one replacement job running for this
            // view model.
            if (workerId != null) {
              viewModel.workManager.cancelWorkById(workerId);
            }
            viewModel.enqueueReplacement(macAddress, selectedDevice, groupId);
            FragmentMelsaToBinding binding4 = owner.binding;
            KotlinChecks.checkNotNull(binding4);
            PagerAdapter adapter = binding4.viewPager.getAdapter();
            if (adapter != null) {
              // Notifies the adapter's own observer while holding its lock, then the registered
              // observers, so the pages rebind after the replacement starts.
              synchronized (adapter) {
                DataSetObserver dataSetObserver = adapter.observer;
                if (dataSetObserver != null) {
                  dataSetObserver.onChanged();
                }
              }
              adapter.observable.notifyChanged();
            }
            CarouselViewModel viewModel2 = owner.viewModel;
            if (viewModel2 != null) {
              FragmentMelsaToBinding binding5 = owner.binding;
              KotlinChecks.checkNotNull(binding5);
              // Returns here only on success. If the view model is missing by now, control falls
              // through to the throw, naming viewModel.
              viewModel2.updatePage(binding5.viewPager.getCurrentItem());
              return;
            }
            selectedDevice = "viewModel";
          }
        }
        KotlinChecks.throwUninitializedPropertyAccessException(selectedDevice);
        throw null;
      }
      default:
        owner = this.owner;
        int i4 = MelsaToFragment.DEFAULT_POSITION;
        KotlinChecks.checkNotNullParameter(owner, "this$0");
        Activity parentActivity = owner.parentActivity;
        if (parentActivity != null) {
          parentActivity.finish();
        } else {
          KotlinChecks.throwUninitializedPropertyAccessException("parentActivity");
          throw null;
        }
    }
  }

  /**
   * The action value is an arbitrary code; see onClick for what each value does.
   */
  public PageNavigationClickListener(MelsaToFragment fragment, int i) {
    this.action = i;
    this.owner = fragment;
  }

  }
