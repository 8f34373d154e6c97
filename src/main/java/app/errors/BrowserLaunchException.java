package app.errors;

/**
 * No browser could open the page.
 */
public class BrowserLaunchException extends RuntimeException {
    /**
     * Unchecked, holding the ActivityNotFoundException as its cause.
     */
    public BrowserLaunchException(Throwable cause) {
        super(cause);
    }
}
