/*
 * Dialog click listener that takes no action: onClick only reads
 * GarveRoCommandActivity.DEFAULT_VALUE into a local, and INSTANCE lets every dialog share one
 * listener.
 */
package app.garvero;

import android.content.DialogInterface;

import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int value = GarveRoCommandActivity.DEFAULT_VALUE;
    }
}
