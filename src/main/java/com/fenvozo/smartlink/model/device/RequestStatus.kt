/*
 * Request states; Gson maps each constant to and from its annotated lowercase string.
 */
package com.fenvozo.smartlink.model.device

import com.google.gson.annotations.SerializedName

enum class RequestStatus {
    @SerializedName("sent")
    SENT,

    @SerializedName("accepted")
    ACCEPTED,

    @SerializedName("rejected")
    REJECTED,

    @SerializedName("unsubscribed")
    UNSUBSCRIBED
}
