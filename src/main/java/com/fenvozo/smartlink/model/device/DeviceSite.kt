/*
 * Holds one site's location, offer, device IDs, connection state, upgrade flags and electrician
 * contact as mutable, mostly nullable fields; data class equality compares every constructor
 * field.
 */
package com.fenvozo.smartlink.model.device

import com.fenvozo.smartlink.model.group.GroupConnectionState

data class DeviceSite (
    var siteId: String,
    var name: String?,
    var country: String?,
    var timeZone: String?,
    var address: String?,
    var cityName: String?,
    var postalCode: String?,
    var latitude: String?,
    var longitude: String?,
    var appId: String?,
    var offerType: String?,
    var devices: List<String>?,
    var connectionStatus: GroupConnectionState?,
    var upgrading: Boolean?,
    var multiDevices: Boolean?,
    var electrician: DeviceSiteElectrician?
) {
    /**
     * A missing upgrading value counts as not upgrading.
     */
    val isUpgrading: Boolean
        get() = upgrading ?: false

    companion object {
        const val TYPE_BUSINESS = "commercial"
    }
}
