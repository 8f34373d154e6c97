package geometry;

import layout.LayoutNode;
import android.graphics.Rect;

/**
 * Pairwise measure between two layout nodes: a distance and a bounding rectangle.
 */
public abstract class RegionMeasure {

    public abstract float distance(LayoutNode node, LayoutNode other);

    public abstract Rect bounds(LayoutNode node, LayoutNode other);

}
