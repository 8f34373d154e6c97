package app.resources;

/**
 * Icons of the app's dialogs, chosen by their index: 2 warning, 3 error, 4 locked.
 */
public final class ResourceUtils {
    public static int getResourceFromAttr(int index) {
        switch (index) {
            case 2:
                return android.R.drawable.ic_dialog_alert;
            case 3:
                return android.R.drawable.stat_notify_error;
            case 4:
                return android.R.drawable.ic_lock_lock;
            default:
                // Any other index, including 0 and 1, gives the info icon.
                return android.R.drawable.ic_dialog_info;
        }
    }
}
