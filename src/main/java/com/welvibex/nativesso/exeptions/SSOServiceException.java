/*
 * Exception with a kind string next to its message; the static factories set the kind, and
 * fromException turns any exception into one of this type.
 */
package com.welvibex.nativesso.exeptions;

/**
 * The SSO module's error: a kind (autodiscovery, authorization, no browser, general) and a message,
 * carried to the caller inside an error-bearing SSOAuthStateToken.
 */
public class SSOServiceException extends Exception {

    /**
     * Values of kind; compare them with equals.
     */
    public static final String AUTODISCOVERY = "AUTODISCOVERY";
    public static final String AUTHORIZATION = "AUTHORIZATION";
    public static final String NO_BROWSER = "NO_BROWSER";
    public static final String GENERAL = "GENERAL";

    public final String kind;

    public SSOServiceException(String kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    /**
     * Returns an SSOServiceException unchanged, so its kind is kept; any other exception becomes
     * GENERAL, keeping its message and itself as the cause.
     */
    public static SSOServiceException fromException(Exception e) {
        if (e instanceof SSOServiceException) {
            return (SSOServiceException) e;
        }
        return generalEx(e.getMessage(), e);
    }

    public static SSOServiceException autodiscoveryEx(String message) {
        return new SSOServiceException(AUTODISCOVERY, message, null);
    }

    public static SSOServiceException generalEx(String message, Throwable cause) {
        return new SSOServiceException(GENERAL, message, cause);
    }

    public static SSOServiceException authEx(String message) {
        return new SSOServiceException(AUTHORIZATION, message, null);
    }

    public static SSOServiceException noBrowserEx(String message, Exception cause) {
        return new SSOServiceException(NO_BROWSER, message, cause);
    }

    public static final class GeneralExceptions {
        /**
         * Created once, when GeneralExceptions is first used, so every throw of it shares the same
         * stack trace and it has no cause.
         */
        public static final SSOServiceException USER_NOT_AUTHORIZED =
                new SSOServiceException(AUTHORIZATION, "User not authorized", null);
    }
}
