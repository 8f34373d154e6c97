/*
 * Holds an error code and text with no setters; only the code has a getter, while toString prints
 * both fields.
 */
package com.fenvozo.smartlink.model.common;

public class SmartlinkError {

    private int errorCode;
    private String errorText;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "SmartlinkError{" +
                "errorCode=" + errorCode +
                ", errorText='" + errorText + '\'' +
                '}';
    }

}
