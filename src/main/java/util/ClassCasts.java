package util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Menu helper of the lists' popup and option menus.
 */
public final class ClassCasts {

    private ClassCasts() {
    }

    /**
     * Inflates menuRes into menu, adding to the items already there.
     */
    public static void inflateMenu(Context context, MenuInflater inflater, int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu);
    }
}
