// Stand-in for the Lokalise Android SDK (over-the-air translations), which is not served here:
// only the member the app calls. The app's own string resources are used as they are.
package com.lokalise.sdk;

import android.content.Context;

public final class LokaliseContextWrapper {
    private LokaliseContextWrapper() {
    }

    /** Returns the context unchanged: no translations are fetched. */
    public static Context wrap(Context context) {
        return context;
    }
}
