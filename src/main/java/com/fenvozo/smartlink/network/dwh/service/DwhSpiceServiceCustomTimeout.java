package com.fenvozo.smartlink.network.dwh.service;

/**
 * DwhSpiceService with longer timeouts, for the slow sensor-replacement calls.
 */
public class DwhSpiceServiceCustomTimeout extends DwhSpiceService {

    @Override
    protected int getTimeoutSeconds() {
        // 120 seconds for connect and read, four times the base 30.
        return 120;
    }
}
