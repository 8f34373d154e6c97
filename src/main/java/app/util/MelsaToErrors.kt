package app.util

import com.fenvozo.smartlink.ui.replace_sensor.MelsaToError

/**
 * The replacement error with this error code; a code not listed (-1 when the work gave none) is
 * the unknown error.
 */
fun Int.toMelsaToError(): MelsaToError =
    MelsaToError.values().firstOrNull { it.errorCode == this } ?: MelsaToError.UNKNOWN_ERROR_99
