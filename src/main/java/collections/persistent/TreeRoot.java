/*
 * Holds a tree root so maps can share it; EMPTY wraps the empty node.
 */
package collections.persistent;

public final class TreeRoot<V> {
    public static final TreeRoot<Object> EMPTY = new TreeRoot<Object>(AvlNode.EMPTY);

    public final AvlNode<V> root;

    public TreeRoot(AvlNode<V> root) {
        this.root = root;
    }
}
