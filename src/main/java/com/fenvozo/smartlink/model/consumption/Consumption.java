/*
 * Holds a consumption result for a time window: start and end timestamps, DeltaMeter values keyed
 * by string, and a nullable Float cost. Only the meters map can be read back here.
 */
package com.fenvozo.smartlink.model.consumption;

import java.util.Map;

public class Consumption {

    private long endTimestamp;
    private Map<String, DeltaMeter> meters;
    private long startTimestamp;

    public Map<String, DeltaMeter> getMeters() {
        return meters;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setMeters(Map<String, DeltaMeter> meters) {
        this.meters = meters;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    private Float cost;
}
