/*
 * Info event shown as a fixed welcome message, with status INACTIVE in place of the inherited
 * NEUTRAL.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import android.content.Context;

import com.fenvozo.smartlink.R;

public class WelcomeEvent extends InfoEvent {

    @Override
    public String getLabel(final Context context) {
        return context.getString(R.string.event_info_welcome_message);
    }

    @Override
    public String getStatus() {
        return "INACTIVE";
    }

}
