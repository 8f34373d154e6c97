/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.fenvozo.smartlink.model.device;

public class DeviceConfiguration {
}
