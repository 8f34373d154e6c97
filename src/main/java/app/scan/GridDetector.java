/*
 * Grid-reading helpers built on ZXing for a binary image. The constructor sets up a
 * white-rectangle detector centred on the image and may throw NotFoundException. sampleGrid reads
 * a dimensionX by dimensionY grid of cells from a four-cornered region, transitionsBetween counts
 * colour changes along a segment, and the comparator orders those counts. increment tallies how
 * often a point occurs in a map.
 */
package app.scan;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public final class GridDetector {

    public final BitMatrix image;
    public final WhiteRectangleDetector rectangleDetector;

    public GridDetector(BitMatrix image) throws NotFoundException {

        this.image = image;
        // The initial search box is 10 pixels, centred at half the width and half the height, for
        // example (320, 240) in a 640 by 480 image.
        this.rectangleDetector = new WhiteRectangleDetector(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public static int distance(ResultPoint a, ResultPoint b) {

        // Casting truncates, so a distance of 3.9 becomes 3.
        return (int) ResultPoint.distance(a, b);
    }

    public static BitMatrix sampleGrid(BitMatrix image, ResultPoint tl, ResultPoint bl, ResultPoint br, ResultPoint tr,
                               int dimensionX, int dimensionY) throws NotFoundException {

        // Grid cell (i, j) is read at its centre (i + 0.5, j + 0.5), and the four grid corners map
        // in order to tl, tr, br and bl, so the corner points mark the centres of the corner
        // cells; sampling may throw NotFoundException.
        return GridSampler.getInstance().sampleGrid(
                image,
                dimensionX,
                dimensionY,
                PerspectiveTransform.quadrilateralToQuadrilateral(
                        0.5f,
                        0.5f,
                        dimensionX - 0.5f,
                        0.5f,
                        dimensionX - 0.5f,
                        dimensionY - 0.5f,
                        0.5f,
                        dimensionY - 0.5f,
                        tl.getX(),
                        tl.getY(),
                        tr.getX(),
                        tr.getY(),
                        br.getX(),
                        br.getY(),
                        bl.getX(),
                        bl.getY()
                )
        );
    }

    public final boolean isValid(ResultPoint point) {

        // Accepts x in [0, width) and y in (0, height).
        return point.getX() >= 0 && point.getX() < image.getWidth() && point.getY() > 0 && point.getY() < image.getHeight();
    }

    // Walks the line from start to end (Bresenham) and counts the colour changes along it.
    public final ResultPointsAndTransitions transitionsBetween(ResultPoint start, ResultPoint end) {

        int fromX = (int) start.getX();
        int fromY = (int) start.getY();
        int toX = (int) end.getX();
        int toY = (int) end.getY();
        // Swapping axes for steep lines makes the loop step along the longer axis; pixel reads
        // swap back through the steep conditionals.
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
        // Starting at -dX/2 rounds to the nearest row: from (0,0) to (4,2) the loop reads (0,0),
        // (1,0), (2,1) and (3,1).
        int error = -dX / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // The start pixel sets the initial colour, so the first read never counts as a change; the
        // end pixel is never read, and a start equal to the end gives 0.
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        for (int x = fromX, y = fromY; x != toX; x += xstep) {

            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {

                transitions++;
                inBlack = isBlack;
            }

            error += dY;
            if (error > 0) {

                // Stops once y has reached the target row instead of stepping past it.
                if (y == toY) break;
                y += ystep;
                error -= dX;
            }
        }

        return new ResultPointsAndTransitions(start, end, transitions);
    }

    public static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {

        Integer value = table.get(key);
        // A missing key counts as 0, so the first call stores 1.
        table.put(key, value == null ? 1 : value + 1);
    }

    public static final class ResultPointsAndTransitions {
        public final ResultPoint from;
        public final ResultPoint to;
        public final int transitions;

        public ResultPointsAndTransitions(ResultPoint from, ResultPoint to, int transitions) {

            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        @Override
        public String toString() {

            return from + "/" + to + "/" + transitions;
        }
    }

    public static final class ResultPointsAndTransitionsComparator implements Comparator, Serializable {

        @Override
        public int compare(Object right, Object left) {

            ResultPointsAndTransitions transitionLeft = (ResultPointsAndTransitions) left;
            ResultPointsAndTransitions transitionRight = (ResultPointsAndTransitions) right;

            // Returns the first argument's count minus the second's, so results sort in ascending
            // order: counts 2 and 5 give -3, which puts 2 first.
            return transitionRight.transitions - transitionLeft.transitions;

        }
    }
}
