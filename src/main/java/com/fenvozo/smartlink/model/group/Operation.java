/*
 * Wraps the command string sent for a channel operation, with shared instances for open, close and
 * reclose.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

public class Operation implements Serializable {

    public static final Operation OPEN = new Operation("off");
    public static final Operation CLOSE = new Operation("on");
    /**
     * RECLOSE sends the same "on" string as CLOSE. It is a separate instance, so only a reference
     * comparison tells the two apart.
     */
    public static final Operation RECLOSE = new Operation("on");

    private final String command;

    public Operation(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
