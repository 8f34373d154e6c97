package app.compat;

import android.os.Build;

public class BuildCheck {

    /**
     * check if the build codename is "S"
     */
    public static boolean isAndroidS(){
        // Compares against the codename only, not the SDK level.
        return Build.VERSION.CODENAME.equals("S");
    }
}
