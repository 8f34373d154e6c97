/*
 * Maps product reference strings to known product types, each flagged with isFr. getTypeFrom is
 * the only lookup path from a raw reference to a type.
 */
package com.fenvozo.smartlink.model.group

enum class ElProductTypeEnum(val ref: String, val isFr: Boolean) {

    OVA44210("OVA44210", false),
    OVA44211("OVA44211", false),
    OVA44212("OVA44212", false),
    OVA44213("OVA44213", false),
    OVA44214("OVA44214", false),
    OVA44215("OVA44215", false),

    OVA59130("OVA59130", true),
    OVA59131("OVA59131", true),
    OVA59230("OVA59230", true),
    OVA59231("OVA59231", true),
    OVA59330("OVA59330", true),
    OVA59331("OVA59331", true),
    OVA59430("OVA59430", true),
    OVA59431("OVA59431", true),
    OVA59112("OVA59112", true);

    companion object {
        /**
         * Scans values() in declaration order and needs an exact, case-sensitive match; a null or
         * unknown ref returns null, so callers must handle that.
         */
        fun getTypeFrom(ref: String?): ElProductTypeEnum? = values().firstOrNull { it.ref == ref }
    }
}
