/*
 * Immutable, size-annotated binary search tree from long keys to values, where each node stores
 * its key relative to its parent, so a whole subtree can be moved by rewriting only its top key.
 * put descends while turning k into each child's frame, then rebuilds the path upward through
 * balance. balance rotates by subtree weights and re-bases the keys of moved subtrees with
 * withKey. The shared EMPTY node, of size 0, stands for every missing child.
 */
package collections.persistent;

public final class AvlNode<V> {
    /**
     * Builds the empty sentinel; get, withKey and put test size first, so they ignore its key and
     * value.
     */
    public AvlNode() {
        this.size = 0;
        this.key = 0;
        this.value = null;
        this.left = null;
        this.right = null;
    }
    
    /**
     * Children must be non-null, with EMPTY for none, because the size is summed from them.
     */
    public AvlNode(long key, V value, AvlNode<V> left, AvlNode<V> right) {
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
        this.size = left.size + 1 + right.size;
    }
    
    public static final AvlNode<Object> EMPTY = new AvlNode<Object>();
    
    public final int size;
    /**
     * Key relative to the parent's absolute key; only at the root is it absolute.
     */
    public final long key;
    public final V value;
    public final AvlNode<V> left;
    public final AvlNode<V> right;
    
    /**
     * Subtracting this key moves k into the child's frame: with root key 10 and a left child
     * stored as -3, get(7) goes left with 7-10 = -3 and matches.
     */
    public V get(long k) {
        if (size == 0) {
            return null;
        } else if (k < key) {
            return left.get(k - key);
        } else if (k > key) {
            return right.get(k - key);
        } else {
            return value;
        }
    }
    
    /**
     * Returns a node with this key and value over the given children, reusing this node when both
     * are unchanged. It rotates only when one side has at least five times the other's size, e.g.
     * sizes 5 and 1; otherwise, or when the two sides together hold at most one node, the node is
     * just rebuilt.
     */
    public final AvlNode<V> balance(AvlNode<V> newleft, AvlNode<V> newright) {
        if (newleft == left && newright == right) {
            return this;
        } else {
            long k = key;
            V v = value;
            // Balance the nodes if needed
            if (newleft.size + newright.size > 1) {
                if (newleft.size >= 5 * newright.size) {
                    // left side too heavy: single rotation
                    AvlNode<V> ll = newleft.left;
                    AvlNode<V> lr = newleft.right;
                    
                    // Single rotation when the inner grandchild is lighter than twice the outer
                    // one. Otherwise the size checks force lr to be nonempty, and it becomes the
                    // new root.
                    if (lr.size < 2 * ll.size) {
                        long shift = newleft.key;
                        // newleft becomes the root at absolute k+shift, and the old node sits at
                        // -shift below it. lr moves from under newleft to under the old node, so
                        // shift is added to its key to keep its absolute key.
                        return new AvlNode<V>(shift + k, newleft.value, ll,
                                new AvlNode<V>(-shift, v, lr.withKey(lr.key + shift), newright)
                        );
                    } else {
                        // double rotation
                        
                        AvlNode<V> lrl = lr.left;
                        AvlNode<V> lrr = lr.right;
                        long shift1 = newleft.key;
                        long shift2 = lr.key;
                        
                        // lr rises to absolute k+shift1+shift2. Its former children are re-based
                        // onto their new parents by adding the offset between the old and the new
                        // parent position.
                        return new AvlNode<V>(shift1 + shift2 + k, lr.value,
                                new AvlNode<V>(-shift2, newleft.value, ll, lrl.withKey(lrl.key + shift2)),
                                new AvlNode<V>(-shift1 - shift2, v, lrr.withKey(lrr.key + shift2 + shift1), newright)
                        );
                    }
                } else if (newright.size >= 5 * newleft.size) {
                    // right side too heavy: single rotation
                    AvlNode<V> rl = newright.left;
                    AvlNode<V> rr = newright.right;
                    // Mirror of the left case: rl moves under the old node, so shift is added to
                    // its key.
                    if (rl.size < 2 * rr.size) {
                        long shift = newright.key;
                        return new AvlNode<V>(shift + k, newright.value,
                                new AvlNode<V>(-shift, v, newleft, rl.withKey(rl.key + shift)), rr
                        );
                    } else {
                        // double rotation
                        
                        AvlNode<V> rll = rl.left;
                        AvlNode<V> rlr = rl.right;
                        long shift1 = rl.key;
                        long shift2 = newright.key;
                        
                        return new AvlNode<V>(shift1 + shift2 + k, rl.value,
                                new AvlNode<V>(-shift2 - shift1, v, newleft, rll.withKey(rll.key + shift1 + shift2)),
                                new AvlNode<V>(-shift1, newright.value, rlr.withKey(rlr.key + shift1), rr)
                        );
                    }
                } else {
                    return new AvlNode<V>(k, v, newleft, newright);
                }
            } else {
                return new AvlNode<V>(k, v, newleft, newright);
            }
        }
    }
    
    /**
     * Re-bases the top of this subtree under a new parent; descendants are relative to it and stay
     * as they are. The empty node has no key to move.
     */
    public final AvlNode<V> withKey(long key) {
        if (size == 0 || key == this.key) {
            return this;
        } else {
            return new AvlNode<V>(key, value, left, right);
        }
    }
    
    /**
     * Returns a new tree that maps k to v, with k relative to this node as in get.
     */
    public AvlNode<V> put(long k, V v) {
        if (size == 0) {
            return new AvlNode<V>(k, v, this, this);
        } else {
            if (k < key) {
                return balance(left.put(k - key, v), right);
            } else if (k > key) {
                return balance(left, right.put(k - key, v));
            } else {
                // For the same key and the identical value reference this is returned, so balance
                // sees an unchanged child and can return its own node too.
                if (v == value) {
                    return this;
                } else {
                    return new AvlNode<V>(k, v, left, right);
                }
            }
        }
    }
}
