/*
 * Asks the user to confirm removing one device, building a dialog with two messages that both name
 * the device key. The confirm button hands the key to the settings-layer delete listener.
 */
package com.fenvozo.smartlink.ui.settings;

import android.view.View;
import android.widget.TextView;

import com.fenvozo.smartlink.R;

import app.ui.TitledDialogBuilder;

public class DeleteDeviceClickListener implements View.OnClickListener
{
    private final MyInstallationActivity.DeviceAdapter adapter;
    /**
     * Key the device is listed under; it fills both dialog messages and is passed on to the delete
     * action.
     */
    private final String deviceKey;

    public DeleteDeviceClickListener(MyInstallationActivity.DeviceAdapter adapter,
                                     String deviceKey)
    {
        this.adapter = adapter;
        this.deviceKey = deviceKey;
    }

    @Override
    public void onClick(View v)
    {
        MyInstallationActivity activity = adapter.getActivity();
        TitledDialogBuilder builder = new TitledDialogBuilder(activity, null, R.layout.dialog_unpair_message);
        builder.setTitle(R.string.delete_device);
        String firstBody = activity.getString(R.string.settings_my_installation_delete_device_body_first, deviceKey);
        builder.messageView.setText(firstBody);
        String secondBody = activity.getString(R.string.settings_my_installation_delete_device_body_second, deviceKey);
        // This view is null when the dialog layout has no second message view, so the second text
        // is set only if the view exists.
        TextView secondMessageText = builder.secondaryMessageView;
        if (secondMessageText != null)
        {
            secondMessageText.setText(secondBody);
        }
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.settings_account_delete_confirm,
                new app.settings2.DeleteDeviceClickListener(activity, deviceKey));
        builder.create().show();
    }
}
