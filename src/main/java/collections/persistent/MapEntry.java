/*
 * Immutable key-value pair whose equality and hash both use the two fields and handle nulls. This
 * lets a bucket list find and remove one exact entry.
 */
package collections.persistent;

import java.io.Serializable;

public final class MapEntry<K, V> implements Serializable
    {
        public final K key;
        public final V value;

        public MapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MapEntry)) return false;
            MapEntry<?, ?> c = (MapEntry<?, ?>)obj;
            return (this.key == null ? c.key == null : this.key.equals(c.key))
                    && (this.value == null ? c.value == null : this.value.equals(c.value));
        }

        @Override
        public int hashCode() {
            // XOR of both hashes, with 0 for null, which matches the java.util.Map.Entry
            // convention.
            return (key == null ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return "" + key + '=' + value;
        }
    }
