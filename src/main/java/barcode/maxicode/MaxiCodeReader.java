/*
 * ZXing Reader for MaxiCode symbols that fill the whole image. decode finds the bounding box of
 * all black pixels, samples a fixed 30 by 33 module grid inside it and passes that grid to the
 * ZXing MaxiCode Decoder. The decoded text, raw bytes and error correction level are wrapped in a
 * Result that has no result points. Without the PURE_BARCODE hint, no detection is tried and
 * NotFoundException is thrown.
 */
package barcode.maxicode;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.maxicode.decoder.Decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 *
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Empty points array shared by every Result, since no finder pattern locations are computed.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();

  /**
   * Decodes without hints. Only pure barcode images are supported, so this
   * always throws {@link NotFoundException}.
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
    // Only the presence of the key matters; its value is not read.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }

    BitMatrix bits = image.getBlackMatrix();
    int left = bits.getWidth();
    int top = bits.getHeight();
    // The edges start inverted (left at the width, right at -1), so the first black pixel sets all
    // four of them.
    int right = -1;
    int bottom = -1;

    for (int y = 0; y < bits.getHeight(); y++) {
      int[] rowBits = bits.getRow(y, null).getBitArray();
      for (int x1 = 0; x1 < bits.getRowSize(); x1++) {
        // Each int holds 32 pixels of the row with bit 0 leftmost, so word x1 starts at pixel x1
        // times 32 (x1 << 5).
        int theBits = rowBits[x1];
        if (theBits != 0) {
          if (y < top) {
            top = y;
          }
          if (y > bottom) {
            bottom = y;
          }
          if (x1 << 5 < left) {
            int bit = 0;
            // Finds the lowest set bit, which is the leftmost black pixel in the word. For
            // example, theBits 0b1000 gives bit 3.
            while ((theBits << (31 - bit)) == 0) {
              bit++;
            }
            if ((x1 << 5) + bit < left) {
              left = (x1 << 5) + bit;
            }
          }
          if ((x1 << 5) + 31 > right) {
            int bit = 31;
            // Finds the highest set bit, which is the rightmost black pixel. The unsigned shift
            // keeps the sign bit from stalling the loop. For example, theBits 0b1000 stops at bit
            // 3.
            while (theBits >>> bit == 0) {
              bit--;
            }
            if ((x1 << 5) + bit > right) {
              right = (x1 << 5) + bit;
            }
          }
        }
      }
    }

    // Null when no black pixel was found. Otherwise the array is left, top, width and height; for
    // example, left 10 and right 39 give width 30.
    int[] enclosingRectangle = (right < left || bottom < top)
        ? null : new int[] {left, top, right - left + 1, bottom - top + 1};

    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Sample the 30x33 module grid from the bounding box; odd rows are shifted by half a module.
    BitMatrix matrix = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples the middle of each module row: for a height of 66, row 0 reads pixel top + 1 and
      // row 1 reads top + 3.
      int yOffset = (height / 2 + y * height) / 33 + top;
      for (int x = 0; x < 30; x++) {
        int xOffset = width / 2 + x * width;
        // Column centre, with a half-module shift on odd rows: for a width of 60, x 0 samples left
        // + 1 on even rows and left + 2 on odd rows.
        if (bits.get(((y & 0x01) * width / 2 + xOffset) / 30 + left, yOffset)) {
          matrix.set(x, y);
        }
      }
    }

    // Format and checksum failures from the decoder propagate to the caller.
    DecoderResult decoderResult = decoder.decode(matrix);
    Result result = new Result(decoderResult.getText(),
        (byte[]) decoderResult.getRawBytes(),
        NO_POINTS,
        BarcodeFormat.MAXICODE);
    String ecLevel = (String) decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // Nothing needs to be reset
  }

}
