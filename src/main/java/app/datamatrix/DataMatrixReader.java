/*
 * Decodes Data Matrix symbols through the ZXing Reader interface by turning a binarized image into
 * a grid of modules and passing it to ZXing's Decoder. With the PURE_BARCODE hint, the grid is
 * sampled straight from the image's outermost black pixels. Otherwise GridDetector finds four
 * corners, the two solid L sides are picked out by their low transition counts, and the grid
 * dimensions come from transitions counted along the other two sides. Both paths end by building a
 * Result with the text, raw bytes and points, plus byte-segment and error-correction metadata when
 * present; reset does nothing.
 */
package app.datamatrix;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.decoder.Decoder;
import app.scan.GridDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {

    /**
     * One shared zero-length array, returned as the points of pure-barcode results because that
     * path detects no corner positions.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    /**
     * A single Decoder instance serves every decode call made on this reader.
     */
    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Without hints the PURE_BARCODE branch is never taken, so the corner detector always
        // runs.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the PURE_BARCODE key is checked; its value is ignored.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = image.getBlackMatrix();
            int[] topLeft = bits.getTopLeftOnBit();
            int[] bottomRight = bits.getBottomRightOnBit();
            // An image with no black pixel has no bounding box to sample.
            if (topLeft == null || bottomRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            // Measure the module size from the run of black pixels starting at the top-left corner
            int width = bits.getWidth();
            int x = topLeft[0];
            int y = topLeft[1];
            // Walks right along the top row of the bounding box until the first white pixel, and
            // that run length is taken as one module's width. Example: topLeft at x=10 with the
            // first white pixel at x=18 gives moduleSize 8.
            for (; x < width && bits.get(x, y); x++) {}
            // A run that reaches the image's right edge leaves no white pixel to mark where a
            // module ends.
            if (x == width) {
                throw NotFoundException.getNotFoundInstance();
            }
            int moduleSize = x - topLeft[0];
            if (moduleSize == 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            int top = topLeft[1];
            int bottom = bottomRight[1];
            int left = topLeft[0];
            int right = bottomRight[0];
            // Integer division drops partial modules. Example: left 10, right 89 and moduleSize 8
            // give (89-10+1)/8 = 10 columns.
            int matrixWidth = (right - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            // Shifting by half a module places each sample near the centre of its module instead
            // of on its edge, so a small misalignment does not flip bits. With moduleSize 8 the
            // first sample falls at left+4.
            int nudge = moduleSize / 2;
            top += nudge;
            left += nudge;
            BitMatrix sampled = new BitMatrix(matrixWidth, matrixHeight);
            // Reads one pixel per module at (left + column*moduleSize, top + row*moduleSize) and
            // copies the black ones into the sampled matrix.
            for (int row = 0; row < matrixHeight; row++) {
                int iOffset = top + row * moduleSize;
                for (int column = 0; column < matrixWidth; column++) {
                    if (bits.get(left + column * moduleSize, iOffset)) {
                        sampled.set(column, row);
                    }
                }
            }
            decoderResult = decoder.decode(sampled);
            points = EMPTY_POINTS;
        } else {
            GridDetector boundingBox = new GridDetector(image.getBlackMatrix());
            ResultPoint[] cornerPoints = boundingBox.rectangleDetector.detect();

            // Corners A to D are read from detector indices 0 to 3, and only their pairings into
            // the four edges below are used.
            ResultPoint pointA = cornerPoints[0];
            ResultPoint pointB = cornerPoints[1];
            ResultPoint pointC = cornerPoints[2];
            ResultPoint pointD = cornerPoints[3];

            // Point A and D are across the diagonal from one another,
            // as are B and C. Figure out which are the solid black lines
            // by counting transitions
            List<GridDetector.ResultPointsAndTransitions> transitions =
                    new ArrayList<>(4);
            transitions.add(boundingBox.transitionsBetween(pointA, pointB));
            transitions.add(boundingBox.transitionsBetween(pointA, pointC));
            transitions.add(boundingBox.transitionsBetween(pointB, pointD));
            transitions.add(boundingBox.transitionsBetween(pointC, pointD));
            Collections.sort(transitions, new GridDetector.ResultPointsAndTransitionsComparator());

            // Sort by number of transitions. First two will be the two solid sides; last two
            // will be the two alternating black/white sides
            GridDetector.ResultPointsAndTransitions lSideOne = transitions.get(0);
            GridDetector.ResultPointsAndTransitions lSideTwo = transitions.get(1);

            // Figure out which point is their intersection by tallying up the number of times we see the
            // endpoints in the four endpoints. One will show up twice.
            HashMap<ResultPoint, Integer> pointCount = new HashMap<>();
            GridDetector.increment(pointCount, lSideOne.from);
            GridDetector.increment(pointCount, lSideOne.to);
            GridDetector.increment(pointCount, lSideTwo.from);
            GridDetector.increment(pointCount, lSideTwo.to);

            ResultPoint maybeTopLeft = null;
            ResultPoint bottomLeft = null;
            ResultPoint maybeBottomRight = null;
            // HashMap iteration order is unspecified, which is why the two single-count points can
            // land in either variable. If the two sides share no endpoint, every count is 1 and
            // bottomLeft stays null.
            for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
                ResultPoint point = entry.getKey();
                Integer value = entry.getValue();
                if (value == 2) {
                    bottomLeft = point; // this is definitely the bottom left, then -- end of two L sides
                } else {
                    // Otherwise it's either top left or bottom right -- just assign the two arbitrarily now
                    if (maybeTopLeft == null) {
                        maybeTopLeft = point;
                    } else {
                        maybeBottomRight = point;
                    }
                }
            }

            // Without a shared corner and two distinct other ends, the L shape was not found, so
            // decoding stops here.
            if (maybeTopLeft == null || bottomLeft == null || maybeBottomRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            // Bottom left is correct but top left and bottom right might be switched
            ResultPoint[] corners = {maybeTopLeft, bottomLeft, maybeBottomRight};
            // ZXing's orderBestPatterns rearranges the array in place so that the right-angle
            // corner sits at index 1 and the other two follow a fixed turning direction. That is
            // what lets index 0 be read as bottom-right and index 2 as top-left.
            ResultPoint.orderBestPatterns(corners);

            // Now we know which is which:
            ResultPoint bottomRight = corners[0];
            bottomLeft = corners[1];
            ResultPoint topLeft = corners[2];

            // Which point didn't we find in relation to the "L" sides? that's the top right corner
            ResultPoint topRight;
            // The top-right corner is the one detector point never counted as an L-side endpoint.
            // If A, B and C were all counted, D is taken.
            if (!pointCount.containsKey(pointA)) {
                topRight = pointA;
            } else if (!pointCount.containsKey(pointB)) {
                topRight = pointB;
            } else if (!pointCount.containsKey(pointC)) {
                topRight = pointC;
            } else {
                topRight = pointD;
            }

            // Next determine the dimension by tracing along the top or right side and counting
            // black/white transitions, rounded up to an even count plus two.
            int dimensionTop = boundingBox.transitionsBetween(topLeft, topRight).transitions;
            int dimensionRight = boundingBox.transitionsBetween(bottomRight, topRight).transitions;
            // Example: 15 transitions along the top become 16, and then 18 once two are added.
            if ((dimensionTop & 0x01) == 1) {
                // it can't be odd, so, round... up?
                dimensionTop++;
            }
            dimensionTop += 2;
            if ((dimensionRight & 0x01) == 1) {
                // it can't be odd, so, round... up?
                dimensionRight++;
            }
            dimensionRight += 2;

            BitMatrix sourceImage;
            int dimensionX;
            int dimensionY;

            // Sides within a 7:4 ratio of each other are treated as a square symbol
            if (4 * dimensionTop < 7 * dimensionRight && 4 * dimensionRight < 7 * dimensionTop) {
                // The matrix is square

                int dimension = Math.min(dimensionRight, dimensionTop);

                // correct top right point to match the white module
                float moduleSize = GridDetector.distance(bottomLeft, bottomRight) / (float) dimension;
                // candidateA moves topRight one module further along the direction from topLeft,
                // with the step sized from the bottom edge. candidateB moves it along the
                // direction from bottomRight, with the step sized from the left edge.
                int topSideLength = GridDetector.distance(topLeft, topRight);
                ResultPoint candidateA = new ResultPoint(
                        (topRight.getX() - topLeft.getX()) / topSideLength * moduleSize + topRight.getX(),
                        moduleSize * ((topRight.getY() - topLeft.getY()) / topSideLength) + topRight.getY());

                float sideModuleSize = GridDetector.distance(bottomLeft, topLeft) / (float) dimension;
                int rightSideLength = GridDetector.distance(bottomRight, topRight);
                ResultPoint candidateB = new ResultPoint(
                        (topRight.getX() - bottomRight.getX()) / rightSideLength * sideModuleSize + topRight.getX(),
                        sideModuleSize * ((topRight.getY() - bottomRight.getY()) / rightSideLength) + topRight.getY());

                ResultPoint correctedTopRight;
                // isValid screens out candidates that fall outside the image. If both fail,
                // topRight stays where it was detected.
                if (!boundingBox.isValid(candidateA)) {
                    if (boundingBox.isValid(candidateB)) {
                        correctedTopRight = candidateB;
                    } else {
                        // Shift failed somehow -- revert to using neither
                        correctedTopRight = null;
                    }
                } else if (!boundingBox.isValid(candidateB)
                        || Math.abs(boundingBox.transitionsBetween(topLeft, candidateA).transitions
                                - boundingBox.transitionsBetween(bottomRight, candidateA).transitions)
                        <= Math.abs(boundingBox.transitionsBetween(topLeft, candidateB).transitions
                                - boundingBox.transitionsBetween(bottomRight, candidateB).transitions)) {
                    // When both candidates are valid, candidateA is kept if its transition counts
                    // from topLeft and from bottomRight are at least as close to each other as
                    // candidateB's, because a square symbol should show equal counts on both
                    // sides. Ties go to A.
                    correctedTopRight = candidateA;
                } else {
                    correctedTopRight = candidateB;
                }

                if (correctedTopRight != null) {
                    topRight = correctedTopRight;
                }

                // Takes the larger of the two recounted sides plus one, then rounds an odd result
                // up. Example: counts of 16 and 17 give 18, which is already even, while 16 and 16
                // give 17, which becomes 18.
                int newDimension = Math.max(boundingBox.transitionsBetween(topLeft, topRight).transitions,
                        boundingBox.transitionsBetween(bottomRight, topRight).transitions) + 1;
                if ((newDimension & 0x01) == 1) {
                    newDimension++;
                }

                sourceImage = boundingBox.image;
                dimensionX = newDimension;
                dimensionY = newDimension;

            } else {
                // The matrix is rectangular

                float moduleSizeTop = GridDetector.distance(bottomLeft, bottomRight) / (float) dimensionTop;
                int topSideLength = GridDetector.distance(topLeft, topRight);
                ResultPoint candidateA = new ResultPoint(
                        (topRight.getX() - topLeft.getX()) / topSideLength * moduleSizeTop + topRight.getX(),
                        moduleSizeTop * ((topRight.getY() - topLeft.getY()) / topSideLength) + topRight.getY());

                float moduleSizeRight = GridDetector.distance(bottomLeft, topLeft) / (float) dimensionRight;
                int rightSideLength = GridDetector.distance(bottomRight, topRight);
                ResultPoint candidateB = new ResultPoint(
                        (topRight.getX() - bottomRight.getX()) / rightSideLength * moduleSizeRight + topRight.getX(),
                        moduleSizeRight * ((topRight.getY() - bottomRight.getY()) / rightSideLength) + topRight.getY());

                ResultPoint correctedTopRight;
                if (!boundingBox.isValid(candidateA)) {
                    if (boundingBox.isValid(candidateB)) {
                        correctedTopRight = candidateB;
                    } else {
                        // Shift failed somehow -- revert to using neither
                        correctedTopRight = null;
                    }
                } else if (boundingBox.isValid(candidateB)) {
                    // Both candidates are valid: keep the one whose transition counts fit the dimensions best
                    int dimErrFirst = Math.abs(dimensionTop - boundingBox.transitionsBetween(topLeft, candidateA).transitions)
                            + Math.abs(dimensionRight - boundingBox.transitionsBetween(bottomRight, candidateA).transitions);
                    // Example: with dimensionTop 18 and dimensionRight 8, counts of 17 and 8 for A
                    // give an error of 1, and counts of 18 and 9 for B also give 1, so the tie
                    // keeps candidateA.
                    int dimErrSecond = Math.abs(dimensionTop - boundingBox.transitionsBetween(topLeft, candidateB).transitions)
                            + Math.abs(dimensionRight - boundingBox.transitionsBetween(bottomRight, candidateB).transitions);
                    correctedTopRight = dimErrFirst <= dimErrSecond ? candidateA : candidateB;
                } else {
                    correctedTopRight = candidateA;
                }

                if (correctedTopRight != null) {
                    topRight = correctedTopRight;
                }

                // Unlike the square branch, these recounts are used directly, with odd values
                // rounded up and nothing added. dimensionX follows the top side and dimensionY the
                // right side.
                int dimensionCorrectedTop = boundingBox.transitionsBetween(topLeft, topRight).transitions;
                int dimensionCorrectedRight = boundingBox.transitionsBetween(bottomRight, topRight).transitions;
                if ((dimensionCorrectedTop & 0x01) == 1) {
                    dimensionCorrectedTop++;
                }
                if ((dimensionCorrectedRight & 0x01) == 1) {
                    dimensionCorrectedRight++;
                }

                dimensionX = dimensionCorrectedTop;
                dimensionY = dimensionCorrectedRight;
                sourceImage = boundingBox.image;
            }

            // The corners are passed in the same topLeft, bottomLeft, bottomRight, topRight order
            // that is stored as the result points just below.
            BitMatrix bits = GridDetector.sampleGrid(sourceImage,
                    topLeft,
                    bottomLeft,
                    bottomRight,
                    topRight,
                    dimensionX,
                    dimensionY);

            // The DetectorResult only bundles the sampled bits with the corner points, so both can
            // be read back for decoding and for the Result.
            DetectorResult detectorResult = new DetectorResult(
                    bits, new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight});
            decoderResult = decoder.decode(detectorResult.getBits());
            points = (ResultPoint[]) detectorResult.getPoints();
        }

        // Byte segments and the error-correction level are attached as metadata only when the
        // decoder supplied them.
        Result result = new Result(decoderResult.getText(),
                (byte[]) decoderResult.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX);
        List<byte[]> byteSegments = (List<byte[]>) decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = (String) decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

}
