package format;

/**
 * Formatting of values kept as text.
 */
public class ResourceUtils {

    /** A version number as text, e.g. 3 gives "3". */
    public static String formatVersion(int version) {
        // Plain decimal with no separators; a negative keeps its sign, e.g. -1 gives "-1".
        return String.valueOf(version);
    }
}
