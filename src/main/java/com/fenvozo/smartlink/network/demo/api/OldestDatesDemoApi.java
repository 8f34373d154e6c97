/*
 * Answers requests on the report oldestdates path with demo data of type
 * ListOfGroupWithTemperatureSensor, taken from the raw oldestdate resource through the DemoApi
 * base.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.ListOfGroupWithTemperatureSensor;

public class OldestDatesDemoApi extends DemoApi<ListOfGroupWithTemperatureSensor> {
    public OldestDatesDemoApi(Context context) {
        super(R.raw.oldestdate, context, ListOfGroupWithTemperatureSensor.class, "/[^/]+/v1/smartlink/report/oldestdates");
    }
}
