package util;

/**
 * Helpers for enum states kept as ints: the value is the ordinal plus one, 0 standing for no state.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int ordinal(int state) {
        // A stored 3 gives ordinal 2; a 0 gives -1, so call checkValid first.
        return state - 1;
    }

    public static void checkValid(int state) {
        if (state == 0) {
            // NullPointerException, because 0 stands for a null enum value.
            throw new NullPointerException("state");
        }
    }
}
