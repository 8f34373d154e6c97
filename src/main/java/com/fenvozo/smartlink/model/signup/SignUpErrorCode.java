/*
 * Constant integer sign-up error codes: home controller not found, not accessible or already
 * linked, duplicate email (confirmed or not) and wrong catch phrase.
 */
package com.fenvozo.smartlink.model.signup;

public class SignUpErrorCode {

    public static final int HOME_CONTROLLER_NOT_FOUND = 31;
    public static final int HOME_CONTROLLER_NOT_ACCESSIBLE = 11;
    public static final int HOME_CONTROLLER_ALREADY_LINKED = 55;
    public static final int DUPLICATE_EMAIL_CONFIRMED = 53;
    public static final int DUPLICATE_EMAIL_NOT_CONFIRMED = 54;
    public static final int WRONG_CATCH_PHRASE = 57;
}
