/*
 * Abstract pair of measurements between two Size values: a float distance and a Rect.
 */
package geometry;

import com.journeyapps.barcodescanner.Size;
import android.graphics.Rect;

public abstract class RegionMeasure {

    public abstract float distance(Size node, Size other);

    public abstract Rect bounds(Size node, Size other);

}
