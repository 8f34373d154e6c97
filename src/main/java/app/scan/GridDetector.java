package app.scan;

import app.geometry.DecodeException;
import app.geometry.FloatPoint;
import app.image.PerspectiveTransforms;
import app.image.PerspectiveWarper;
import app.image.PixelGrid;
import app.sample.GridSampler;
import app.util.VersionUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Finds and reads grid-like patterns in a pixel grid. Holds the image and a sampler built over it.
 */
public final class GridDetector {

    public final PixelGrid image;
    public final GridSampler sampler;

    public GridDetector(PixelGrid image) throws DecodeException {

        this.image = image;
        this.sampler = new GridSampler(image, 10, image.width / 2, image.height / 2);
    }

    /**
     * Integer distance between two points, taken as the integer square root of the squared
     * distance.
     */
    public static int distance(FloatPoint a, FloatPoint b) {

        return VersionUtils.sqrt(VersionUtils.squaredDistance(a.x, a.y, b.x, b.y));
    }

    /**
     * Resamples the quad tl, tr, br, bl into a dimensionX by dimensionY image. The 0.5 offsets aim
     * at pixel centres, so for dimensionX = 21 the x corners are 0.5 and 20.5. Both corner lists
     * run clockwise from top-left so each output corner pairs with the matching input point.
     */
    public static PixelGrid warpImage(PixelGrid image, FloatPoint tl, FloatPoint bl, FloatPoint br, FloatPoint tr,
                               int dimensionX, int dimensionY) throws DecodeException {

        return PerspectiveWarper.instance.warp(
                image,
                dimensionX,
                dimensionY,
                PerspectiveTransforms.quadToQuad(
                        0.5f,
                        0.5f,
                        dimensionX - 0.5f,
                        0.5f,
                        dimensionX - 0.5f,
                        dimensionY - 0.5f,
                        0.5f,
                        dimensionY - 0.5f,
                        tl.x,
                        tl.y,
                        tr.x,
                        tr.y,
                        br.x,
                        br.y,
                        bl.x,
                        bl.y
                )
        );
    }

    public final boolean isInside(FloatPoint point) {

        // The lower bound is inclusive for x and exclusive for y.
        return point.x >= 0 && point.x < image.width && point.y > 0 && point.y < image.height;
    }

    // Walks the line from start to end (Bresenham) and counts the colour changes along it.
    public final Transition countTransitions(FloatPoint start, FloatPoint end) {

        // Coordinates are truncated to whole pixels, so 3.9 is read as pixel 3.
        int fromX = (int) start.x;
        int fromY = (int) start.y;
        int toX = (int) end.x;
        int toY = (int) end.y;
        // For steep lines x and y are swapped so the loop always steps along the longer axis.
        // Lookups swap them back.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dX = Math.abs(toX - fromX);
        int dY = Math.abs(toY - fromY);
        // Starting the error at minus half of dX centres the y steps along the line.
        int error = -dX / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // The first pixel sets the starting colour, so black, white, black along the line counts 2
        // transitions. If start and end truncate to the same x the loop never runs and the count
        // is 0.
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        // The end pixel itself is never sampled, since the loop stops when x reaches toX.
        for (int x = fromX, y = fromY; x != toX; x += xstep) {

            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {

                transitions++;
                inBlack = isBlack;
            }

            error += dY;
            if (error > 0) {

                // Stops once y has reached its end row, so y never passes toY.
                if (y == toY) break;
                y += ystep;
                error -= dX;
            }
        }

        return new Transition(start, end, transitions);
    }

    /**
     * Counts how often a key is seen. The first occurrence stores 1.
     */
    public static void increment(Map<FloatPoint, Integer> table, FloatPoint key) {

        Integer value = table.get(key);
        table.put(key, value == null ? 1 : value + 1);
    }

    /**
     * Result of one line scan: its end points and the number of colour changes found.
     */
    public static final class Transition {
        public final FloatPoint from;
        public final FloatPoint to;
        public final int transitions;

        public Transition(FloatPoint from, FloatPoint to, int transitions) {

            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        @Override
        public String toString() {

            return from + "/" + to + "/" + transitions;
        }
    }

    /**
     * Orders transitions by ascending count. The parameter names are reversed, but the first
     * argument's count comes first in the subtraction.
     */
    public static final class TransitionComparator implements Comparator, Serializable {

        @Override
        public int compare(Object right, Object left) {

            Transition transitionLeft = (Transition) left;
            Transition transitionRight = (Transition) right;

            return transitionRight.transitions - transitionLeft.transitions;

        }
    }
}
