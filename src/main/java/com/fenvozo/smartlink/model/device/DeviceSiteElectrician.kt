/*
 * Holds an electrician contact's email, whether to send email, and the request's status.
 */
package com.fenvozo.smartlink.model.device

data class DeviceSiteElectrician(var email: String?, var sendEmail: Boolean?, val requestStatus: RequestStatus?)
