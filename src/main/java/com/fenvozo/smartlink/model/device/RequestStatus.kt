package com.fenvozo.smartlink.model.device

import r6.c_2

enum class RequestStatus {
    /**
     * Each annotation gives the lowercase wire name that maps to this constant.
     */
    @c_2("sent")
    SENT,

    @c_2("accepted")
    ACCEPTED,

    @c_2("rejected")
    REJECTED,

    @c_2("unsubscribed")
    UNSUBSCRIBED
}
