package com.fenvozo.smartlink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The help bar of the sensor replacement wizard; a tap opens the help panel.
 */
public class ScotHelpToolbar extends LinearLayout {
    /**
     * The two-argument constructor is the one used when the bar is inflated from XML.
     */
    public ScotHelpToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
