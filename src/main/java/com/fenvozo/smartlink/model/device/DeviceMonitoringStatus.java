/*
 * Reports a device's latency entries as string key-value pairs, and whether a backend issue is
 * flagged.
 */
package com.fenvozo.smartlink.model.device;

import java.util.Map;

public class DeviceMonitoringStatus {

    private Map<String, String> latencyStatus;

    private boolean backendIssue;

    public Map<String, String> getLatencyStatus() {
        return latencyStatus;
    }

    public boolean isBackendIssue() {
        return backendIssue;
    }
}
