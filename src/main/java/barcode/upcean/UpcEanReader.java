/*
 * Decodes a UPC/EAN row in shared steps. decodeRow finds a start guard with white before it.
 * decodeEanCode then runs the subclass's decodeMiddle from there, finds the end guard with
 * findGuard at the returned offset, requires white after it, and checks the length and the
 * checksum. The result can then gain extension and country metadata. decodeDigit and
 * findGuardPattern are the pattern matchers beneath all of these, and resultBuffer and
 * countryTable are per-instance state reused on every row.
 */
package barcode.upcean;

import androidx.appcompat.widget.y_2;

import java.util.List;
import java.util.Map;

import barcode.BarcodeNotFoundException;
import barcode.BarcodeReadException;
import barcode.BarcodeType;
import barcode.ChecksumMismatchException;
import barcode.DecodeHint;
import barcode.DecodeResult;
import barcode.FloatPoint;
import barcode.InvalidFormatException;
import barcode.MetadataKey;
import barcode.PointCallback;
import bits.BitRow;

public abstract class UpcEanReader extends LinearReader {
    public static final int[] MIDDLE_GUARD = {1, 1, 1, 1, 1};
    public final y_2 countryTable = new y_2(24);
    public final UpcEanExtensionReader extensionReader = new UpcEanExtensionReader();
    public static final int[] START_GUARD = {1, 1, 1};
    public static final int[][] L_PATTERNS = {new int[]{3, 2, 1, 1}, new int[]{2, 2, 2, 1}, new int[]{2, 1, 2, 2}, new int[]{1, 4, 1, 1}, new int[]{1, 1, 3, 2}, new int[]{1, 2, 3, 1}, new int[]{1, 1, 1, 4}, new int[]{1, 3, 1, 2}, new int[]{1, 2, 1, 3}, new int[]{3, 1, 1, 2}};
    /**
     * Index d holds the L pattern of digit d and index d + 10 its G pattern, so a decodeDigit
     * result of 10 or more marks a G digit.
     */
    public static final int[][] L_AND_G_PATTERNS = new int[20][];
    /**
     * Cleared on every decodeEanCode call, so the text is copied out with toString before the
     * result is built.
     */
    public final StringBuilder resultBuffer = new StringBuilder(20);

    public abstract BarcodeType getBarcodeFormat();

    /**
     * Appends the digits to result and returns the row offset just past the last one.
     * decodeEanCode passes that offset to findGuard.
     */
    public abstract int decodeMiddle(BitRow row, int[] startRange, StringBuilder result) throws BarcodeNotFoundException;

    static {
        // The G patterns are the L patterns read backwards
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] pattern = L_PATTERNS[i - 10];
            int[] reversed = new int[pattern.length];
            for (int j = 0; j < pattern.length; j++) {
                reversed[j] = pattern[pattern.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversed;
        }
    }

    /**
     * Fills counters with the widths of the runs at rowOffset and scores them against every
     * pattern. It returns the index of the lowest score under 0.48, and a tie keeps the earlier
     * index. If no score is under 0.48, it throws BarcodeNotFoundException.
     */
    public static int decodeDigit(BitRow row, int[] counters, int rowOffset, int[][] patterns) throws BarcodeNotFoundException {
        LinearReader.recordPattern(row, rowOffset, counters);
        int length = patterns.length;
        float bestVariance = 0.48f;
        int bestMatch = -1;
        for (int i = 0; i < length; i++) {
            float variance = LinearReader.patternMatchVariance(counters, patterns[i], 0.7f);
            if (variance < bestVariance) {
                bestMatch = i;
                bestVariance = variance;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        }
        throw BarcodeNotFoundException.INSTANCE;
    }

    /**
     * The default end guard has the three-run shape of the start guard and is searched from the
     * first dark pixel at or after endStart.
     */
    public int[] findGuard(BitRow row, int endStart) throws BarcodeNotFoundException {
        int[] pattern = START_GUARD;
        return findGuardPattern(row, endStart, false, pattern, new int[pattern.length]);
    }

    /**
     * Returns {start, end} of the first stretch of alternating colours that matches pattern, where
     * end is the first pixel after the match. Counting begins at the first pixel of the requested
     * colour from rowOffset on, and isWhite then tracks the colour of the run being counted.
     * Throws BarcodeNotFoundException if the row ends first.
     */
    public static int[] findGuardPattern(BitRow row, int rowOffset, boolean isWhite, int[] pattern, int[] counters) throws BarcodeNotFoundException {
        int offset;
        boolean nextIsWhite;
        int width = row.size;
        if (isWhite) {
            offset = row.getNextUnset(rowOffset);
        } else {
            offset = row.getNextSet(rowOffset);
        }
        int startOffset = offset;
        int patternLength = pattern.length;
        int counterPosition = 0;
        int patternStart = startOffset;
        for (int x = startOffset; x < width; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition] = counters[counterPosition] + 1;
            } else {
                if (counterPosition != patternLength - 1) {
                    counterPosition++;
                } else if (LinearReader.patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
                    return new int[]{patternStart, x};
                } else {
                    // On a miss the window drops its first two runs, so it still starts on the
                    // right colour. Example with three runs: {4, 1, 1} fails, patternStart moves
                    // by 5, counters become {1, 0, 0} at position 1, and the new run then sets
                    // counters[1] to 1.
                    patternStart += counters[0] + counters[1];
                    int shifted = counterPosition - 1;
                    System.arraycopy(counters, 2, counters, 0, shifted);
                    counters[shifted] = 0;
                    counters[counterPosition] = 0;
                    counterPosition = shifted;
                }
                counters[counterPosition] = 1;
                if (!isWhite) {
                    nextIsWhite = true;
                } else {
                    nextIsWhite = false;
                }
                isWhite = nextIsWhite;
            }
        }
        throw BarcodeNotFoundException.INSTANCE;
    }

    /**
     * Each failed candidate restarts the search at its own end. Example: a guard at {30, 36} is
     * accepted only if the pixels from 24 up to 30 are unset, and a guard starting before pixel 6
     * is skipped. The loop ends either by returning or when findGuardPattern throws.
     */
    public static int[] findStartGuard(BitRow row) throws BarcodeNotFoundException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        while (!foundStart) {
            int[] pattern = START_GUARD;
            startRange = findGuardPattern(row, nextStart, false, pattern, new int[pattern.length]);
            int start = startRange[0];
            nextStart = startRange[1];
            // the guard must be preceded by a quiet zone as wide as itself
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return startRange;
    }

    /**
     * The last character is the check digit. The other digits are weighted 3, 1, 3 and so on from
     * the rightmost, and the check digit must equal (1000 - sum) % 10. Example: "12345670" gives 3
     * × (7 + 5 + 3 + 1) + (6 + 4 + 2) = 60, and (1000 - 60) % 10 = 0 is a match. Empty input gives
     * false, and a non-digit before the check digit throws InvalidFormatException.
     */
    public boolean checkChecksum(String str) throws InvalidFormatException {
        int length = str.length();
        boolean valid = false;
        if (length == 0) {
            return false;
        }
        int checkIndex = length - 1;
        int digit = Character.digit(str.charAt(checkIndex), 10);
        CharSequence subSequence = str.subSequence(0, checkIndex);
        int digitCount = subSequence.length();
        int oddSum = 0;
        for (int i = digitCount - 1; i >= 0; i -= 2) {
            int value = subSequence.charAt(i) - '0';
            if (value < 0 || value > 9) {
                throw InvalidFormatException.getInstance();
            }
            oddSum += value;
        }
        int sum = oddSum * 3;
        for (int i = digitCount - 2; i >= 0; i -= 2) {
            int value = subSequence.charAt(i) - '0';
            if (value < 0 || value > 9) {
                throw InvalidFormatException.getInstance();
            }
            sum += value;
        }
        if ((1000 - sum) % 10 == digit) {
            valid = true;
        }
        return valid;
    }

    @Override
    public DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints) throws ChecksumMismatchException, InvalidFormatException, BarcodeNotFoundException {
        return decodeEanCode(rowNumber, row, findStartGuard(row), hints);
    }

    public DecodeResult decodeEanCode(int rowNumber, BitRow row, int[] startGuardRange, Map<DecodeHint, ?> hints) throws ChecksumMismatchException, InvalidFormatException, BarcodeNotFoundException {
        String str;
        // A callback, when given, is told three points in order: the start guard centre, the
        // offset where the digits end, and the end guard centre.
        PointCallback pointCallback = hints == null ? null : (PointCallback) hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
        if (pointCallback != null) {
            pointCallback.onPointFound(new FloatPoint((startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
        }
        StringBuilder sb = this.resultBuffer;
        sb.setLength(0);
        int decodeMiddle = decodeMiddle(row, startGuardRange, sb);
        if (pointCallback != null) {
            pointCallback.onPointFound(new FloatPoint(decodeMiddle, rowNumber));
        }
        int[] endRange = findGuard(row, decodeMiddle);
        if (pointCallback != null) {
            pointCallback.onPointFound(new FloatPoint((endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }
        int end = endRange[1];
        int endStart = endRange[0];
        // the end guard must be followed by a quiet zone as wide as itself
        int quietEnd = (end - endStart) + end;
        // The quiet zone must end inside the row, so a guard too near the right edge gives
        // BarcodeNotFoundException.
        if (quietEnd < row.size && row.isRange(end, quietEnd, false)) {
            String resultString = sb.toString();
            // Fewer than eight characters gives InvalidFormatException, and a failed checksum
            // gives ChecksumMismatchException. The two result points are the guard centres.
            if (resultString.length() >= 8) {
                if (checkChecksum(resultString)) {
                    float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
                    float right = (endStart + end) / 2.0f;
                    BarcodeType format = getBarcodeFormat();
                    FloatPoint leftPoint = new FloatPoint(left, rowNumber);
                    FloatPoint rightPoint = new FloatPoint(right, rowNumber);
                    DecodeResult result = new DecodeResult(resultString, null, new FloatPoint[]{leftPoint, rightPoint}, format);
                    try {
                        // The extension is sought right after the end guard. On success its text
                        // and metadata are added and its points follow the two main ones. Any
                        // BarcodeReadException just means there is no extension.
                        DecodeResult extensionResult = this.extensionReader.decodeExtension(rowNumber, row, endRange[1]);
                        result.putMetadata(MetadataKey.UPC_EAN_EXTENSION, extensionResult.text);
                        result.putAllMetadata(extensionResult.metadata);
                        FloatPoint[] extensionPoints = extensionResult.points;
                        FloatPoint[] resultPoints = result.points;
                        if (resultPoints == null) {
                            result.points = extensionPoints;
                        } else if (extensionPoints != null && extensionPoints.length > 0) {
                            FloatPoint[] allPoints = new FloatPoint[resultPoints.length + extensionPoints.length];
                            System.arraycopy(resultPoints, 0, allPoints, 0, resultPoints.length);
                            System.arraycopy(extensionPoints, 0, allPoints, resultPoints.length, extensionPoints.length);
                            result.points = allPoints;
                        }
                        str = extensionResult.text;
                    } catch (BarcodeReadException unused) {
                        str = null;
                    }
                    int length = str != null ? str.length() : 0;
                    // The extension length, 0 when there is none, must be in the allowed list, so
                    // a list without 0 rejects symbols that lack an extension.
                    int[] allowedExtensions = hints == null ? null : (int[]) hints.get(DecodeHint.ALLOWED_EAN_EXTENSIONS);
                    if (allowedExtensions != null) {
                        boolean allowed = false;
                        for (int allowedLength : allowedExtensions) {
                            if (length == allowedLength) {
                                allowed = true;
                            }
                        }
                        if (!allowed) {
                            throw BarcodeNotFoundException.INSTANCE;
                        }
                    }
                    // Only EAN-13 and UPC-A get a country, looked up by the first three digits.
                    // Ranges are scanned in order, and the scan stops at the first one whose start
                    // exceeds the prefix. A one-element range matches only its start, and a
                    // two-element range matches start through end inclusive. A match yields the
                    // string at the same index.
                    if (format == BarcodeType.EAN_13 || format == BarcodeType.UPC_A) {
                        y_2 countryTable = this.countryTable;
                        countryTable.t();
                        int prefix = Integer.parseInt(resultString.substring(0, 3));
                        int size = ((List) countryTable.n).size();
                        str = null;
                        for (int i = 0; i < size; i++) {
                            int[] range = (int[]) ((List) countryTable.n).get(i);
                            int rangeEnd = range[0];
                            if (prefix < rangeEnd) {
                                break;
                            }
                            if (range.length != 1) {
                                rangeEnd = range[1];
                            }
                            if (prefix <= rangeEnd) {
                                str = (String) ((List) countryTable.o).get(i);
                                break;
                            }
                        }
                        if (str != null) {
                            result.putMetadata(MetadataKey.POSSIBLE_COUNTRY, str);
                        }
                    }
                    return result;
                }
                throw ChecksumMismatchException.getInstance();
            }
            throw InvalidFormatException.getInstance();
        }
        throw BarcodeNotFoundException.INSTANCE;
    }
}
