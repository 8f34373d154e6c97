/*
 * Holds a fixed table of nine integer attribute ids in one public static array.
 */
package app.util;

public final class ResourceIds {
    public static final int []  attributeIds = {
            2130968762,
            2130968763,
            2130968764,
            2130968765,
            2130968766,
            2130968767,
            2130968768,
            2130968769,
            2130968770
    };

}
