package reporting;

import java.io.File;

/**
 * Told by ReportExportTask how an export ended; called on the export thread.
 */
public interface ExportCallback {

    /**
     * Runs on the export thread, so UI work must be posted to the main thread.
     */
    void onExportSuccess(File file);

    void onExportFailure(Exception error);
}
