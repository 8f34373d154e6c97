/*
 * Immutable hash map built on the relative-key tree, where each int hash maps to a persistent list
 * of the entries whose keys share that hash. put returns a new map and leaves this one intact,
 * sharing the unchanged structure.
 */
package collections.persistent;

import java.util.NoSuchElementException;

public final class PersistentHashMap<K, V> {
    public PersistentHashMap(TreeRoot<PersistentList<MapEntry<K, V>>> root, int size) {
        this.root = root;
        this.size = size;
    }

    @SuppressWarnings("unchecked")
    public static final PersistentHashMap<Object, Object> EMPTY =
            new PersistentHashMap<Object, Object>(
                    (TreeRoot<PersistentList<MapEntry<Object, Object>>>) (TreeRoot<?>) TreeRoot.EMPTY, 0);

    public final TreeRoot<PersistentList<MapEntry<K, V>>> root;
    public final int size;

    @SuppressWarnings("unchecked")
    public PersistentHashMap<K, V> put(K key, V value) {
        // A null key throws here, from hashCode.
        int keyhash = key.hashCode();
        PersistentList<MapEntry<K, V>> list = root.root.get(keyhash);
        if (list == null) list = (PersistentList<MapEntry<K, V>>) (PersistentList<?>) PersistentList.EMPTY;
        int oldSize = list.size;

        int ind = -1, i = 0;
        // Finds the position of an entry with an equal key; ind stays -1 when the key is absent.
        for (PersistentList<MapEntry<K, V>> node = list; node != null && node.size > 0; node = node.tail, i++) {
            if (node.head.key.equals(key)) {
                ind = i;
                break;
            }
        }
        if (ind != -1) {
            if (ind < 0 || ind > list.size) throw new IndexOutOfBoundsException();
            MapEntry<K, V> entryToRemove;
            try {
                entryToRemove = list.nodeAt(ind).head;
            } catch (NoSuchElementException e) {
                throw new IndexOutOfBoundsException("Index: " + ind);
            }
            // Removes by entry equality. Earlier entries have different keys, so the match found
            // above is the one dropped.
            list = list.remove(entryToRemove);
        }
        list = new PersistentList<MapEntry<K, V>>(new MapEntry<K, V>(key, value), list);

        AvlNode<PersistentList<MapEntry<K, V>>> newRoot = root.root.put(key.hashCode(), list);
        // The size changes by the bucket's growth. A bucket of 2 holding the key goes 2 to 1 to 2,
        // leaving the size unchanged; without the key it goes 2 to 3, adding one.
        return new PersistentHashMap<K, V>(newRoot != root.root ? new TreeRoot<>(newRoot) : root,
                size - oldSize + list.size);
    }
}
