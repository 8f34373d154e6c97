/*
 * Decodes the six-digit middle of a UPC-E symbol and recovers the number system and check digit
 * from which digits use G codes. It checks the checksum after expanding the digits to UPC-A form.
 * The parent calls decodeMiddle, then findGuard from the offset that decodeMiddle returns, then
 * checkChecksum on the eight-character text.
 */
package barcode.upcean;

import barcode.BarcodeNotFoundException;
import barcode.BarcodeType;
import barcode.InvalidFormatException;
import bits.BitRow;

public final class UpcEReader extends UpcEanReader {
    /**
     * The row is the number system and the column is the check digit. Each entry is a six-bit mask
     * compared whole with the parity bits built in decodeMiddle.
     */
    public static final int[][] NUMSYS_AND_CHECK_PATTERNS = {new int[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, new int[]{7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};
    public static final int[] MIDDLE_END_GUARD = {1, 1, 1, 1, 1, 1};
    public final int[] decodeMiddleCounters = new int[4];

    @Override
    public int[] findGuard(BitRow row, int endStart) throws BarcodeNotFoundException {
        // The search starts at the first light pixel at or after endStart, because this end guard
        // opens with a space.
        int[] pattern = MIDDLE_END_GUARD;
        return findGuardPattern(row, endStart, true, pattern, new int[pattern.length]);
    }

    /**
     * Returns the offset just past the last digit read. Digit x sets bit 5 - x when it is G-coded,
     * so G codes on only the first and third digits give 32 | 8 = 40. Fewer than six digits are
     * read if the row ends first.
     */
    @Override
    public int decodeMiddle(BitRow row, int[] startRange, StringBuilder sb) throws BarcodeNotFoundException {
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.size;
        int rowOffset = startRange[1];
        int parityPattern = 0;
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int decodeDigit = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.L_AND_G_PATTERNS);
            // Results 10 to 19 are G codes, so % 10 gives the digit, and 48 is the character code
            // of '0'.
            sb.append((char) ((decodeDigit % 10) + 48));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (decodeDigit >= 10) {
                parityPattern |= 1 << (5 - x);
            }
        }
        // The parity of the six digits encodes the number system and the check digit
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int checkDigit = 0; checkDigit < 10; checkDigit++) {
                if (parityPattern == NUMSYS_AND_CHECK_PATTERNS[numSys][checkDigit]) {
                    // The number system goes in front and the check digit at the end, which gives
                    // eight characters.
                    sb.insert(0, (char) (numSys + 48));
                    sb.append((char) (checkDigit + 48));
                    return rowOffset;
                }
            }
        }
        throw BarcodeNotFoundException.INSTANCE;
    }

    @Override
    public BarcodeType getBarcodeFormat() {
        return BarcodeType.UPC_E;
    }

    /**
     * Example: "01234565" has '6' as its last middle digit, so the branch for 5 to 9 builds
     * "012345000065" for the parent's test. The input needs at least seven characters.
     */
    @Override
    public boolean checkChecksum(String str) throws InvalidFormatException {
        // Expand the UPC-E digits to their UPC-A form before verifying
        char[] digits = new char[6];
        str.getChars(1, 7, digits, 0);
        StringBuilder sb = new StringBuilder(12);
        sb.append(str.charAt(0));
        char c = digits[5];
        if (c != '0' && c != '1' && c != '2') {
            if (c == '3') {
                sb.append(digits, 0, 3);
                sb.append("00000");
                sb.append(digits, 3, 2);
            } else if (c != '4') {
                sb.append(digits, 0, 5);
                sb.append("0000");
                sb.append(c);
            } else {
                sb.append(digits, 0, 4);
                sb.append("00000");
                sb.append(digits[4]);
            }
        } else {
            sb.append(digits, 0, 2);
            sb.append(c);
            sb.append("0000");
            sb.append(digits, 2, 3);
        }
        if (str.length() >= 8) {
            sb.append(str.charAt(7));
        }
        return super.checkChecksum(sb.toString());
    }
}
