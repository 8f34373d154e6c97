/*
 * A serializable model of an installation. It holds a site id and string-keyed devices, each with
 * string-keyed meters, and both devices and meters carry an availability flag. A meter may point
 * to a Group that is left out of serialization.
 */
package com.fenvozo.smartlink.model.group;

import java.io.Serializable;
import java.util.HashMap;

public class MyInstallation implements Serializable {

    public String siteId;
    public HashMap<String, Device> devices;

    public MyInstallation() {
        devices = new HashMap<>();
    }

    public MyInstallation(MyInstallation installation) {
        siteId = installation.siteId;
        // The copy shares the same devices map, so changes made through either instance show in
        // both.
        devices = installation.devices;
    }

    public static class Device implements Serializable {

        public HashMap<String, Meter> meters;
        public boolean isAvailable;

        public Device(HashMap<String, Meter> meters, boolean isAvailable) {
            this.meters = meters;
            this.isAvailable = isAvailable;
        }
    }

    public static class Meter implements Serializable {

        public String meterId;
        public boolean isAvailable;
        /**
         * As a transient field, group is not written and is null after Java deserialization.
         */
        public transient Group group;

        public Meter(String meterId, boolean isAvailable) {
            this.meterId = meterId;
            this.isAvailable = isAvailable;
        }
    }
}
