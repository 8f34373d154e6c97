/*
 * Pairs each error a sensor replacement can end with with its numeric code and the string resource
 * shown for it. Callers read the two public final fields of a constant directly.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import com.fenvozo.smartlink.R;

/**
 * Errors of a sensor replacement, each with its error code and message resource.
 */
public enum MelsaToError {

    TIMEOUT(1, R.string.replace_sensor_error_timeout),

    FAILED_CONTACT_GATEWAY_11(11, R.string.replace_sensor_error_11),

    CONTROLLER_VERSION_NOT_COMPATIBLE_12(12, R.string.replace_sensor_error_12),

    MAXIMUM_AUXILIARY_NUMBER_REACHED_70(70, R.string.replace_sensor_error_70),

    REPLACEMENT_REQUEST_IN_PROGRESS_71(71, R.string.replace_sensor_error_71),

    SENSOR_UNKNOWN_72(72, R.string.replace_sensor_error_72),

    SENSOR_NOT_SUPPORTED_73(73, R.string.replace_sensor_error_73),

    SENSOR_NOT_FOUND_74(74, R.string.replace_sensor_error_74),

    SENSOR_ALREADY_PAIRED_75(75, R.string.replace_sensor_error_75),

    SENSOR_REPLACEMENT_STOPPED_76(76, R.string.replace_sensor_error_76),

    SENSOR_CANNOT_BE_REPLACED_80(80, R.string.replace_sensor_error_80),

    UNKNOWN_ERROR_99(99, R.string.replace_sensor_error_99);

    /**
     * Numeric code of the error. The values are unique across the constants but not contiguous: 1,
     * 11, 12, 70 to 76, 80 and 99.
     */
    public final int errorCode;

    /**
     * String resource identifier for the message, to be resolved through a Context rather than
     * shown as a number.
     */
    public final int messageResId;

    MelsaToError(int errorCode, int messageResId) {
        this.errorCode = errorCode;
        this.messageResId = messageResId;
    }
}
