/*
 * Wraps a command name string in a serializable value object; because it is a data class, two
 * instances built from the same string are equal, so callers can compare a command against these
 * predefined constants.
 */
package com.fenvozo.smartlink.model.group

import java.io.Serializable

data class ElCommand(private val command: String) : Serializable {

    companion object {
        @JvmField
        val SYNCHRONIZE_CLOCKS = ElCommand("SynchronizeClocks")
        @JvmField
        val FUNCTIONAL_TEST_START = ElCommand("FunctionalTestStart")
        @JvmField
        val INHIBIT_ON = ElCommand("InhibitON")
        @JvmField
        val INHIBIT_OFF = ElCommand("InhibitOFF")
        @JvmField
        val SWITCH_ON = ElCommand("SwitchON")
        @JvmField
        val SWITCH_OFF = ElCommand("SwitchOFF")
        @JvmField
        val LOCATE = ElCommand("Locate")
    }

}
