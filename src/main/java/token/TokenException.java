package token;

/**
 * No token could be read for the signed-in account; module names the SSO module that raised it.
 */
public class TokenException extends Exception {
    /**
     * Kept apart from the message so that the module can be reported separately.
     */
    public final String module;

    public TokenException(String message, String module, Throwable cause) {
        super(message, cause);
        this.module = module;
    }
}
