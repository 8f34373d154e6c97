/*
 * Runnable that hands an export request to the DWH spice manager of the context, which must be a
 * ConnectionActivity. On success it writes the response through ReportExportTask.write and shows
 * the saved path, and any failure, including a failed write, ends in the error toast.
 */
package com.fenvozo.smartlink.network.dwh.api;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.io.File;
import java.io.IOException;

import app.api.ApiCallback;
import app.ui.ConnectionActivity;
import retrofit.client.Response;

/**
 * Runs the emergency lights status report export on the activity's DWH manager, writes the file like
 * ReportExportTask and tells the user where it went (or that it failed).
 */
public class EmergencyLightsReportTask implements Runnable {

    public final ReportExportApi.ReportExportRequest request;
    public final Context context;
    public final String fileName;

    public EmergencyLightsReportTask(ReportExportApi.ReportExportRequest request, Context context, String fileName) {
        this.request = request;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        ((ConnectionActivity) context).dwhManager.execute(new CachedSpiceRequest<>(request, null, 0L),
                new ApiCallback<Response>(context) {
                    @Override
                    public void onSuccess(Response result) {
                        try {
                            // request.docFormat selects the file format that write uses.
                            File file = ReportExportTask.write(context, fileName, request.docFormat, result);
                            Toast.makeText(context, context.getString(R.string.temperature_export_saved, file.getPath()),
                                    Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            // A write error goes through onFailure, so the user sees the same
                            // error toast as for a network failure.
                            onFailure(new SpiceException(e));
                        }
                    }

                    @Override
                    public void onFailure(SpiceException spiceException) {
                        // The base ApiCallback handling runs before the error toast.
                        super.onFailure(spiceException);
                        Toast.makeText(context, R.string.temperature_export_error_message, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
