/*
 * A named ArrayList of GroupWithTemperatureSensor records that adds no behaviour of its own.
 */
package com.fenvozo.smartlink.model.group;

import java.util.ArrayList;

public class ListOfGroupWithTemperatureSensor extends ArrayList<GroupWithTemperatureSensor> {

    public ListOfGroupWithTemperatureSensor(){
    }
}
