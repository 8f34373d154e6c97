/*
 * Runs an ExportRecord on the DWH spice manager of the ConnectionActivity passed as context. On
 * success it streams the response body into a file through write and hands the File to
 * callback.onExportSuccess. An IOException while writing, or a SpiceException from the request,
 * goes to onExportFailure instead. The context must be a ConnectionActivity, or run throws a
 * ClassCastException before anything is sent.
 */
package com.fenvozo.smartlink.network.dwh.api;

import android.content.Context;
import android.os.Environment;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.api.ApiCallback;
import app.ui.ConnectionActivity;
import reporting.ExportCallback;
import retrofit.client.Response;

/**
 * Runs a temperature report export on the activity's DWH manager and writes the answer (PDF or XLS)
 * to the app's documents folder under the given name; the callback hears how it ended.
 */
public class ReportExportTask implements Runnable {

    public final ReportExportApi.ExportRecord request;
    public final Context context;
    public final String fileName;
    public final ExportCallback callback;

    public ReportExportTask(ReportExportApi.ExportRecord request, Context context, String fileName, ExportCallback callback) {
        this.request = request;
        this.context = context;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        ((ConnectionActivity) context).dwhManager.execute(new CachedSpiceRequest<>(request, null, 0L),
                new ApiCallback<Response>(context) {
                    @Override
                    public void onSuccess(Response result) {
                        try {
                            // write runs inside onSuccess, on whatever thread the manager delivers
                            // results on, and consumes the whole body before the export callback
                            // hears of it.
                            callback.onExportSuccess(write(context, fileName, request.docFormat, result));
                        } catch (IOException e) {
                            callback.onExportFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(SpiceException spiceException) {
                        // ApiCallback's own failure handling runs first; only then is the export
                        // callback told.
                        super.onFailure(spiceException);
                        callback.onExportFailure(spiceException);
                    }
                });
    }

    /** Writes the body to <documents>/<name>.pdf or .xls; app-specific storage needs no permission. */
    static File write(Context context, String name, String docFormat, Response response) throws IOException {
        // Example: name "march" with "XLS" gives march.xls, while "xls" or null gives march.pdf,
        // because equals is case-sensitive.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                name + ("XLS".equals(docFormat) ? ".xls" : ".pdf"));
        // try-with-resources closes both streams even when the copy throws; FileOutputStream
        // truncates a file that already has this name.
        try (InputStream in = response.getBody().in(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; with a non-empty buffer read never
            // returns 0, so the > 0 test ends the loop only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
