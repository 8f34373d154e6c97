/*
 * Base for informational events; reports NEUTRAL status unless a subclass overrides it.
 */
package com.fenvozo.smartlink.model.event.infoevent;

import com.fenvozo.smartlink.model.event.Event;

public abstract class InfoEvent extends Event {

    @Override
    public String getStatus() {
        return "NEUTRAL";
    }

}
