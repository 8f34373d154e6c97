package exceptions;

/**
 * A module's information file missing from the raw resources. The module manager throws it with the module's name and a
 * detail (the resource).
 */
public class ResourceNotFoundException extends RuntimeException {
    public final String moduleName;
    public final String detail;

    public ResourceNotFoundException(String message, String moduleName, String detail, Throwable cause) {
        super(message + " (" + moduleName + ": " + detail + ")", cause);
        this.moduleName = moduleName;
        this.detail = detail;
    }
}
