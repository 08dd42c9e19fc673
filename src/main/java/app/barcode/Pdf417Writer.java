/*
 * Encodes text as a PDF417 barcode into a BitMatrix through the ZXing Writer interface. The hint
 * map, if given, sets up the PDF417 encoder and overrides the default quiet zone of 30 and
 * error-correction level 2. encodeWithScale then builds the symbol and turns it a quarter turn
 * when its shape disagrees with the requested width and height. It picks a whole-number scale, and
 * toBitMatrix copies the modules into a BitMatrix with a border.
 */
package app.barcode;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

public final class Pdf417Writer implements Writer
{

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException
    {
        // Passing null hints keeps every default.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                 Map<EncodeHintType, ?> hints) throws WriterException
    {
        // Any format other than PDF_417 is rejected before any encoding work is done.
        if (format != BarcodeFormat.PDF_417)
        {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();
        int margin = 30;    // Default quiet zone
        int errorCorrectionLevel = 2;   // Default error correction level

        if (hints != null)
        {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT))
            {
                // Hint values are read through toString, so a Boolean object or a string such as
                // "true" both work. The compaction hint must spell a Compaction constant name, or
                // valueOf throws IllegalArgumentException.
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION))
            {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS))
            {
                // This hint must hold a Dimensions object; anything else fails the cast with
                // ClassCastException.
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
                        dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if (hints.containsKey(EncodeHintType.MARGIN))
            {
                // A non-numeric margin or error-correction value makes parseInt throw
                // NumberFormatException.
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION))
            {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET))
            {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }

        return encodeWithScale(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    private static BitMatrix encodeWithScale(PDF417 encoder, String contents, int errorCorrectionLevel, int width,
                                       int height, int margin) throws WriterException
    {

        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // In the base matrix each module is one cell wide and four cells tall, and the shape test
        // and scale below are taken from it.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotates when the requested box is tall but the symbol is wide, or the reverse. Example:
        // a symbol 100 wide by 40 tall, requested at width 200 and height 400, is turned into 40
        // wide by 100 tall.
        if ((height > width) != (originalScale[0].length < originalScale.length))
        {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }

        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;

        // Integer division keeps modules whole. Example: a 100 by 40 base matrix with width 400
        // and height 200 gives scaleX 4 and scaleY 5, so scale 4 and a 400 by 160 result.
        int scale = Math.min(scaleX, scaleY);

        // With a scale of 0 or 1 the base matrix is used as it is, even when it is larger than the
        // requested size.
        if (scale > 1)
        {
            byte[][] scaledMatrix =
                    encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (rotated)
            {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(originalScale, margin);
    }

    private static BitMatrix toBitMatrix(byte[][] input, int margin)
    {
        // The margin is added on both sides of each axis; BitMatrix takes the width first, then
        // the height.
        BitMatrix matrix = new BitMatrix(input[0].length + (margin * 2), input.length + (margin * 2));
        matrix.clear();

        // Rows are written from the bottom up, so input row 0 lands on the last row above the
        // bottom margin.
        int yOutputHelper = matrix.getHeight() - margin - 1;
        for (byte[] inputY : input)
        {
            for (int x = 0; x < input[0].length; x++)
            {
                // Zero is white in the byte matrix
                if (inputY[x] == 1)
                {
                    matrix.set(x + margin, yOutputHelper);
                }
            }
            yOutputHelper--;
        }
        return matrix;
    }

    private static byte[][] rotateMatrix(byte[][] matrix)
    {
        // The result swaps the dimensions: a matrix of R rows and C columns becomes C rows by R
        // columns.
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
        for (int y = 0; y < matrix.length; y++)
        {
            int yNew = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x++)
            {
                // Row y of the input becomes column R-1-y, so the first input row ends up as the
                // last column.
                rotatedMatrix[x][yNew] = matrix[y][x];
            }
        }
        return rotatedMatrix;
    }

}
