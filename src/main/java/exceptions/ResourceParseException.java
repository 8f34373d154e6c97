package exceptions;

/**
 * A module-manager failure (app.module.BaseModule), naming the module and the resource concerned.
 */
public class ResourceParseException extends RuntimeException {
    public final String moduleName;
    public final String detail;

    public ResourceParseException(String message, String moduleName, String detail, Throwable cause) {
        // E.g. "Bad data", "seidms", "info" gives "Bad data (seidms: info)"; null parts print
        // "null".
        super(message + " (" + moduleName + ": " + detail + ")", cause);
        this.moduleName = moduleName;
        this.detail = detail;
    }
}
