/*
 * Immutable singly linked list whose empty node, with size 0 and null head and tail, ends every
 * chain. Nodes are shared between lists, so remove copies only the prefix before the removed
 * element. Iteration follows tail links until it reaches the empty node.
 */
package collections.persistent;

import java.util.Iterator;

public final class PersistentList<E> implements Iterable<E> {
    public PersistentList() {
        this.size = 0;
        this.head = null;
        this.tail = null;
    }

    /**
     * tail must be non-null, since its size is read.
     */
    public PersistentList(E head, PersistentList<E> tail) {
        this.head = head;
        this.tail = tail;
        this.size = tail.size + 1;
    }

    public static final PersistentList<Object> EMPTY = new PersistentList<Object>();

    public final int size;
    public final E head;
    public final PersistentList<E> tail;

    /**
     * Follows ind tail links; ind equal to size yields the empty end node.
     */
    public final PersistentList<E> nodeAt(int ind) {
        if (ind < 0 || ind > size) throw new IndexOutOfBoundsException();
        else if (ind == 0) return this;
        else return tail.nodeAt(ind - 1);
    }

    /**
     * Drops the first element equal to object. When none matches, result is the tail itself and
     * this is returned unchanged, so callers can detect that nothing changed by reference.
     */
    public final PersistentList<E> remove(Object object) {
        if (size == 0) {
            return this;
        } else if (head.equals(object)) {
            return tail;
        } else {
            PersistentList<E> result = tail.remove(object);
            if (result == tail) return this;
            else return new PersistentList<E>(head, result);
        }
    }

    public static class PersistentListIterator<E> implements Iterator<E> {
        public PersistentList<E> node;

        public PersistentListIterator(PersistentList<E> node) {
            this.node = node;
        }

        @Override
        public boolean hasNext() {
            return node.size > 0;
        }

        @Override
        public E next() {
            E el = node.head;
            node = node.tail;
            return el;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Iterator<E> iterator() {
        return new PersistentListIterator<>(nodeAt(0));
    }
}
