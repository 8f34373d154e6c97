/*
 * Answers requests on the monitoring status path with demo data of type DeviceMonitoringStatus,
 * taken from the raw device_monitoring_status resource through DemoApi.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.device.DeviceMonitoringStatus;

public class MonitoringDemoApi extends DemoApi<DeviceMonitoringStatus> {
    public MonitoringDemoApi(Context context) {
        super(R.raw.device_monitoring_status, context, DeviceMonitoringStatus.class, "/[^/]+/monitoring/v1/status");
    }
}
