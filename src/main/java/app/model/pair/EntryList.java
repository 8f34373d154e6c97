/*
 * Holds a list of EntryPair values together with a count and an enabled flag, and compares and
 * hashes on the entries and the flag only.
 */
package app.model.pair;

import java.util.ArrayList;
import java.util.List;

public final class EntryList {
    public final List<EntryPair> entries;
    public final int count;
    public final boolean enabled;



    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntryList)) {
            return false;
        }
        EntryList other = (EntryList) o;
        // count is left out, so two lists that differ only in count are equal; hashCode leaves it
        // out too, which keeps the two consistent.
        return entries.equals(other.entries) && (enabled == other.enabled);
    }

    public EntryList(List<EntryPair> entries, int count, boolean enabled) {
        // Copies the caller's list, so later changes to that list don't reach this object; a null
        // list throws NullPointerException.
        this.entries = new ArrayList<>(entries);
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public int hashCode() {
        return entries.hashCode() ^ ((Boolean) enabled).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + entries + " }";
    }
}
