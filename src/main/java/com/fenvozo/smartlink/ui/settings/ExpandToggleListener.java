/*
 * Expands or collapses the meter list of one device row when its toggle changes. Checking a row
 * first unchecks each other attached row that is expanded. It then measures the meter list's
 * natural height and animates it open from 1 pixel, showing the delete button only when editing is
 * allowed and more than one device exists. Unchecking collapses the list and hides the delete
 * button. Nothing is animated while the adapter's installation has no devices.
 */
package com.fenvozo.smartlink.ui.settings;

import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;

import anim.HeightAnimation;
import animation.ViewFader;
import app.data.AppPreferences;

public class ExpandToggleListener implements CompoundButton.OnCheckedChangeListener
{
    private final MyInstallationActivity.DeviceAdapter adapter;
    private final MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder;

    public ExpandToggleListener(MyInstallationActivity.DeviceAdapter adapter,
                                MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton onCompoundButton,
                                      boolean b)
    {
        //collapse all other devices
        if (b)
        {
            // getChildCount counts only the row views attached to the list, so only those rows are
            // collapsed; off-screen rows come back collapsed when onBindViewHolder rebinds them.
            int cntChild = adapter.getActivity().deviceList.getChildCount();
            for (int i = 0; i < cntChild; i++)
            {
                MyInstallationActivity.DeviceAdapter.DeviceViewHolder deviceHolder
                        = (MyInstallationActivity.DeviceAdapter.DeviceViewHolder)
                        adapter.getActivity().deviceList
                                .getChildViewHolder(
                                        adapter.getActivity().deviceList.getChildAt(i)
                                );
                // Devices are compared by reference, which skips this row itself.
                if (deviceHolder.expandButton.isChecked()
                        && deviceHolder.device != holder.device)
                {
                    deviceHolder.expandButton.setChecked(false);
                    ViewFader.collapse(deviceHolder.meterList);
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
        }

        if (!adapter.installation.devices.isEmpty())
        {
            if (b)
            {

                View meterList = holder.meterList;
                // Measuring with the parent's exact width and an unspecified height gives the full
                // height the list needs once open.
                meterList.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                ((View) meterList.getParent()).getWidth(),
                                View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                        )
                );
                final int targetHeight = meterList.getMeasuredHeight();

                // Starting from a height of 1 pixel before the view is made visible keeps it from
                // appearing at full size before the animation grows it.
                meterList.getLayoutParams().height = 1;
                meterList.setVisibility(View.VISIBLE);
                Animation a = new HeightAnimation(
                        meterList,
                        targetHeight
                );
                // Duration scales with the height in density-independent pixels: a 300 px target
                // at density 2.0 gives 150 ms.
                a.setDuration(
                        (int) (targetHeight /
                               meterList.getContext().getResources().getDisplayMetrics().density)
                );
                meterList.startAnimation(a);
                // Shown only in demo mode or when the user may edit, and only with more than one
                // device listed; with a single device the button stays hidden.
                if ((AppPreferences.isDemoMode(adapter.getActivity())
                            || AppPreferences.isUserEditable(adapter.getActivity()))
                    && adapter.installation.devices.size() > 1)
                {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
            else
            {
                ViewFader.collapse(holder.meterList);
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
