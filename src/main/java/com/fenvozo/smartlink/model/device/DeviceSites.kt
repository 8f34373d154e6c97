/*
 * Extends ArrayList of DeviceSite, checking for null before membership tests, index lookups and
 * removal delegate to the base list; matching uses DeviceSite's data class equality over all its
 * fields.
 */
package com.fenvozo.smartlink.model.device

import java.util.ArrayList

class DeviceSites : ArrayList<DeviceSite>() {
    override operator fun contains(element: DeviceSite): Boolean = if (element == null) {
        false
    } else super.contains(element)

    /**
     * The -1 result follows the List convention for not found.
     */
    override fun indexOf(element: DeviceSite): Int = if (element == null) {
        -1
    } else super.indexOf(element)

    override fun lastIndexOf(element: DeviceSite): Int = if (element == null) {
        -1
    } else super.lastIndexOf(element)

    override fun remove(element: DeviceSite): Boolean =
        if (element == null) false else super.remove(element)
}
