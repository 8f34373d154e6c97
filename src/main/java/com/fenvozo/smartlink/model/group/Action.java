/*
 * Holds one action's type for serialization; the type is one of ActionType's values.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;

public class Action implements Serializable
{
    private ActionType type;

    public ActionType getType()
    {
        return type;
    }

    public void setType(ActionType type)
    {
        this.type = type;
    }
}
