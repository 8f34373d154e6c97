/*
 * Dialog click listener that changes nothing: onClick only reads
 * GarveRoCommandsFragment.DEFAULT_VALUE into a local, and INSTANCE is the one shared listener.
 */
package app.garvero;

import android.content.DialogInterface;

import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsFragment;

public final class NoOpCommandsClickListener implements DialogInterface.OnClickListener {
    public static final NoOpCommandsClickListener INSTANCE = new NoOpCommandsClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int value = GarveRoCommandsFragment.DEFAULT_VALUE;
    }
}
