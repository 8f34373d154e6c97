/*
 * Holds a single error code, 74, as a mutable static int.
 */
package com.fenvozo.smartlink.model.settings;

public class ChangePasswordErrorCode {
    public static int WRONG_OLD_PASSWORD = 74;
}
