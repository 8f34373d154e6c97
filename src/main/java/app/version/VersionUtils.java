package app.version;

/**
 * Dotted version numbers ("4.6.2") compared part by part; a missing part counts as 0.
 */
public final class VersionUtils {
    /** Below 0 when a is older than b, 0 when equal, above 0 when newer. */
    public static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regular expression.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // A part that is not a number, such as "2-beta" or an empty string, makes parseInt
            // throw. "4.6" and "4.6.0" compare equal.
            int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}
