/*
 * Base for action events; reports NEUTRAL status unless a subclass overrides it.
 */
package com.fenvozo.smartlink.model.event.actionevent;

import com.fenvozo.smartlink.model.event.Event;

public abstract class ActionEvent extends Event {

    @Override
    public String getStatus() {
        return "NEUTRAL";
    }

}
