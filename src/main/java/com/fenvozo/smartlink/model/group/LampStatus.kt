/*
 * Holds one lamp's reported state as Gson-deserialised JSON. This covers battery code, routing,
 * current lamp mode, and the last and next functional and duration test results. It has no
 * constructor arguments, and every field starts as null, so any key missing from the JSON stays
 * null. The class writes equals, hashCode and toString by hand over all eleven fields, so two
 * instances compare equal only when every field matches. The nested enum maps the JSON mode
 * strings and decides whether a mode may be shown.
 */
package com.fenvozo.smartlink.model.group

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LampStatus : Serializable {

    @SerializedName("batteryCode")
    val batteryCode: String? = null

    @SerializedName("routed")
    val routed: Boolean? = null

    @SerializedName("routerMeterId")
    val routerMeterId: String? = null

    @SerializedName("lampStatus")
    var lampStatus: LampStatusEnum? = null

    @SerializedName("lastFunctTestTimestamp")
    var lastFunctTestTimestamp: Long? = null

    @SerializedName("nextFunctTestTimestamp")
    var nextFunctTestTimestamp: Long? = null

    @SerializedName("lastFunctTestSuccess")
    var lastFunctTestSuccess: Boolean? = null

    /**
     * The JSON key is lastDuratTestTimestamp, and the property name differs, so renaming the
     * property is safe but changing the annotation breaks parsing.
     */
    @SerializedName("lastDuratTestTimestamp")
    var lastDurationTestTimestamp: Long? = null

    @SerializedName("nextDuratTestTimestamp")
    var nextDurationTestTimestamp: Long? = null

    @SerializedName("lastDuratTestSuccess")
    var lastDurationTestSuccess: Boolean? = null

    @SerializedName("inhibitTests")
    var inhibitTests: Boolean? = null

    /**
     * Kotlin != on nullable values uses equals and treats two nulls as equal. Any field added to
     * the class must be compared here and hashed below to keep the contract.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LampStatus) return false

        if (batteryCode != other.batteryCode) return false
        if (routed != other.routed) return false
        if (routerMeterId != other.routerMeterId) return false
        if (lampStatus != other.lampStatus) return false
        if (lastFunctTestTimestamp != other.lastFunctTestTimestamp) return false
        if (nextFunctTestTimestamp != other.nextFunctTestTimestamp) return false
        if (lastFunctTestSuccess != other.lastFunctTestSuccess) return false
        if (lastDurationTestTimestamp != other.lastDurationTestTimestamp) return false
        if (nextDurationTestTimestamp != other.nextDurationTestTimestamp) return false
        if (lastDurationTestSuccess != other.lastDurationTestSuccess) return false
        return inhibitTests == other.inhibitTests
    }

    override fun hashCode(): Int {
        // Each field is folded in with multiplier 31, and a null field contributes 0.
        var result = batteryCode?.hashCode() ?: 0
        result = 31 * result + (routed?.hashCode() ?: 0)
        result = 31 * result + (routerMeterId?.hashCode() ?: 0)
        result = 31 * result + (lampStatus?.hashCode() ?: 0)
        result = 31 * result + (lastFunctTestTimestamp?.hashCode() ?: 0)
        result = 31 * result + (nextFunctTestTimestamp?.hashCode() ?: 0)
        result = 31 * result + (lastFunctTestSuccess?.hashCode() ?: 0)
        result = 31 * result + (lastDurationTestTimestamp?.hashCode() ?: 0)
        result = 31 * result + (nextDurationTestTimestamp?.hashCode() ?: 0)
        result = 31 * result + (lastDurationTestSuccess?.hashCode() ?: 0)
        result = 31 * result + (inhibitTests?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LampStatus(batteryCode=$batteryCode, routed=$routed, routerMeterId=$routerMeterId, lampStatus=$lampStatus," +
                " lastFunctTestTimestamp=$lastFunctTestTimestamp, nextFunctTestTimestamp=$nextFunctTestTimestamp," +
                " lastFunctTestSuccess=$lastFunctTestSuccess, lastDurationTestTimestamp=$lastDurationTestTimestamp," +
                " nextDurationTestTimestamp=$nextDurationTestTimestamp, lastDurationTestSuccess=$lastDurationTestSuccess," +
                " inhibitTests=$inhibitTests)"
    }

    /**
     * The SerializedName values are the exact strings expected in the JSON, including spaces such
     * as "Identification running".
     */
    enum class LampStatusEnum {
        @SerializedName("ON")
        ON,
        @SerializedName("OFF")
        OFF,
        @SerializedName("Identification running")
        IDENTIFICATION_RUNNING,
        @SerializedName("Duration test")
        DURATION_TEST,
        @SerializedName("Functional test")
        FUNCTIONAL_TEST,
        @SerializedName("UNKNOWN")
        UNKNOWN;

        @JvmOverloads
        fun isDisplayable(ovaLightingEnabled: Boolean = false): Boolean {
            return when (this) {
                ON,
                OFF,
                IDENTIFICATION_RUNNING -> true
                else -> !ovaLightingEnabled
            }
        }
    }

}
