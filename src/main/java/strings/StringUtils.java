package strings;

import java.text.Normalizer;

/**
 * The app's string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Upper-cases the first letter (e.g. "yesterday" gives "Yesterday"). */
    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Collapses runs of white space to one space and trims, so empty arguments in a sentence leave no gap. */
    public static String normalize(String text) {
        return text == null ? null : text.replaceAll("\\s+", " ").trim();
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Drops accents and other combining marks ("é" gives "e"). */
    public static String stripAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
