package app.compat;

/**
 * The exception that is thrown when an operation in progress is canceled.
 */
public class OperationCanceledException2 extends RuntimeException {
    public OperationCanceledException2() {
        // The message is fixed; no constructor takes a custom message or cause.
        super("The operation has been canceled.");
    }
}
