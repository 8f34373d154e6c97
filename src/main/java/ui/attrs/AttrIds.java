/*
 * Holds two constant int arrays of attribute ids, with two and seven entries.
 */
package ui.attrs;

public final class AttrIds {
    public static final int[] pairAttrs = {2130969094, 2130969427};
    public static final int[] styleAttrs = {16842931, 2130969107, 2130969108, 2130969109, 2130969158, 2130969168, 2130969169};
}
