/*
 * Holds old and new password strings, and declares only a no-argument constructor.
 */
package com.fenvozo.smartlink.model.user;

public class ChangePassword {

    private String newPassword;
    private String oldPassword;

    public ChangePassword() {
    }
}
