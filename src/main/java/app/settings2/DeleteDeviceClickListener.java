package app.settings2;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import app.api.SpiceManager;
import app.ui.ProgressDialogHelper;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.network.dwh.api.DeviceApi;
import com.fenvozo.smartlink.ui.settings.MyInstallationActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * Positive button of the delete-device dialog; removes the device and reloads the installation.
 */
public class DeleteDeviceClickListener implements DialogInterface.OnClickListener {

	public final String deviceId;
	public final MyInstallationActivity activity;

	public DeleteDeviceClickListener(MyInstallationActivity activity, String deviceId) {
		this.activity = activity;
		this.deviceId = deviceId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(activity);

		DeviceApi.DeleteDeviceRequest deleteDeviceRequest = new DeviceApi.DeleteDeviceRequest(deviceId);
		SpiceManager spiceManager = activity.spiceManager;
		spiceManager.execute(new CachedSpiceRequest<>(deleteDeviceRequest, null, 0L), new ApiCallback<Object>(activity) {
            @Override
            public void onFailure(final SpiceException spiceException) {
                // On failure the installation is not reloaded; a long toast reports the failed
                // delete.
                progressDialog.dismiss();

                Toast.makeText(activity, R.string.settings_my_installation_failed_delete_device, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object object) {
                // The reload starts before the progress dialog closes, so the list refreshes with
                // the deleted device gone.
                activity.loadInstallation();
                progressDialog.dismiss();
            }
        });
	}
}
