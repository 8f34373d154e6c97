package transfer;

/**
 * A session transfer URL that cannot be built; module names the SSO module that raised it.
 */
public class SessionTransferException extends Exception {
    /**
     * Kept apart from the message so that the module can be reported separately.
     */
    public final String module;

    public SessionTransferException(String message, String module, Throwable cause) {
        super(message, cause);
        this.module = module;
    }
}
