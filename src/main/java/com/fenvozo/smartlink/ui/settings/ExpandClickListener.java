/*
 * Lets a tap anywhere on a device row act like a tap on its expand toggle, so the toggle's
 * checked-change listener does the expanding or collapsing.
 */
package com.fenvozo.smartlink.ui.settings;

import android.view.View;

public class ExpandClickListener implements View.OnClickListener
{
    private final MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder;

    public ExpandClickListener(MyInstallationActivity.DeviceAdapter adapter,
                               MyInstallationActivity.DeviceAdapter.DeviceViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        holder.expandButton.performClick();
    }
}
