package exceptions;

/**
 * A module-manager failure (app.module.BaseModule), naming the module and the resource concerned.
 */
public class ModuleInfoParseException extends RuntimeException {
    public final String moduleName;
    public final String detail;

    public ModuleInfoParseException(String message, String moduleName, String detail, Throwable cause) {
        // E.g. "Parse failed", "seidms", "info" gives "Parse failed (seidms: info)"; null parts
        // print "null".
        super(message + " (" + moduleName + ": " + detail + ")", cause);
        this.moduleName = moduleName;
        this.detail = detail;
    }
}
