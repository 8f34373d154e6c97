/*
 * Groups two ZXing RSS DataCharacter values with an optional FinderPattern, and gives them
 * null-tolerant equality, a matching hash and a bracketed text form.
 */
package app.model.pair;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

public final class EntryPair {

    public final DataCharacter start;
    public final DataCharacter end;
    public final FinderPattern marker;

    public EntryPair(DataCharacter start, DataCharacter end, FinderPattern marker, boolean flag) {
        this.start = start;
        this.end = end;
        this.marker = marker;
    }

    @Override
    public String toString() {
        // A null marker prints as "null"; otherwise the pattern's value is printed, not the
        // pattern object.
        return "[ " + start + " , " + end + " : " + (marker == null ? "null" : marker.getValue()) + " ]";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntryPair)) {
            return false;
        }

        EntryPair other = (EntryPair) o;

        return
                equalsNullSafe(start, other.start) &&
                        equalsNullSafe(end, other.end) &&
                        equalsNullSafe(marker, other.marker);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        // Two nulls are equal, a null and a non-null are not, and otherwise a's equals decides.
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes, with null counted as 0, so equal pairs hash alike; swapping
        // start and end gives the same hash.
        return hashNullSafe(start) ^ hashNullSafe(end) ^ hashNullSafe(marker);
    }

    public static int hashNullSafe(Object a) {
        return (a == null) ? 0 : a.hashCode();
    }
}
