package exceptions;

/**
 * A module's information file that cannot be read. The module manager throws it with the module's name and a
 * detail (the resource).
 */
public class ResourceParseException extends RuntimeException {
    public final String moduleName;
    public final String detail;

    public ResourceParseException(String message, String moduleName, String detail, Throwable cause) {
        super(message + " (" + moduleName + ": " + detail + ")", cause);
        this.moduleName = moduleName;
        this.detail = detail;
    }
}
