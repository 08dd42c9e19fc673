package app.barcode;

import b8.d_2;
import b8.e_2;

import java.nio.charset.Charset;
import java.util.Map;

import s7.a_2;
import s7.c_2;
import s7.g_2;
import s7.h_2;

import v7.b_2;

public final class Pdf417Writer implements g_2
{

    @Override
    public b_2 a(String contents, a_2 format, int width, int height,
                 Map<c_2, ?> hints) throws h_2
    {
        // Only PDF_417 is accepted; any other format fails before hints are read.
        if (format != a_2.PDF_417)
        {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        e_2 encoder = new e_2();
        // Added on every side, so the output is 2 × margin wider and taller than the code. MARGIN
        // and ERROR_CORRECTION hints are parsed from their text and throw NumberFormatException
        // when not integers.
        int margin = 30;    // Default quiet zone
        int errorCorrectionLevel = 2;   // Default error correction level

        if (hints != null)
        {
            if (hints.containsKey(c_2.PDF417_COMPACT))
            {
                encoder.h(Boolean.valueOf(hints.get(c_2.PDF417_COMPACT).toString()));
            }

            if (hints.containsKey(c_2.PDF417_COMPACTION))
            {
                encoder.i(b8.c_2.valueOf(hints.get(c_2.PDF417_COMPACTION).toString()));
            }

            if (hints.containsKey(c_2.PDF417_DIMENSIONS))
            {
                d_2 dimensions = (d_2) hints.get(c_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(),
                        dimensions.b(), dimensions.d());
            }

            if (hints.containsKey(c_2.MARGIN))
            {
                margin = Integer.parseInt(hints.get(c_2.MARGIN).toString());
            }

            if (hints.containsKey(c_2.ERROR_CORRECTION))
            {
                errorCorrectionLevel = Integer.parseInt(hints.get(c_2.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(c_2.CHARACTER_SET))
            {
                encoder.k(Charset.forName(hints.get(c_2.CHARACTER_SET).toString()));
            }
        }

        return encodeWithScale(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    private static b_2 encodeWithScale(e_2 encoder, String contents, int errorCorrectionLevel, int width,
                                       int height, int margin) throws h_2
    {

        encoder.e(contents, errorCorrectionLevel);
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean rotated = false;
        // Rotates when the box and the matrix disagree on orientation: box taller than wide versus
        // fewer columns than rows. Width 100, height 400 with 10 rows of 50 columns rotates to 50
        // rows of 10.
        if ((height > width) != (originalScale[0].length < originalScale.length))
        {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }

        // Integer division; the smaller factor keeps both axes inside the box. At scale 1 or 0 the
        // unscaled matrix is used, even when it is larger than the box.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;

        int scale = Math.min(scaleX, scaleY);

        if (scale > 1)
        {
            byte[][] scaledMatrix =
                    encoder.f().b(scale, scale * 4);
            if (rotated)
            {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(originalScale, margin);
    }

    private static b_2 toBitMatrix(byte[][] input, int margin)
    {
        b_2 matrix = new b_2(input[0].length + (margin * 2), input.length + (margin * 2));
        matrix.c();

        // The first input row goes to the highest row index and each later row one lower, so rows
        // are written bottom-up.
        int yOutputHelper = matrix.l() - margin - 1;
        for (byte[] inputY : input)
        {
            for (int x = 0; x < input[0].length; x++)
            {
                // Zero is white in the byte matrix
                if (inputY[x] == 1)
                {
                    matrix.n(x + margin, yOutputHelper);
                }
            }
            yOutputHelper--;
        }
        return matrix;
    }

    private static byte[][] rotateMatrix(byte[][] matrix)
    {
        // Rows and columns swap: input row y becomes output column (rows - 1 - y). A 2×3 input
        // gives 3×2 with row 0 in column 1. Needs at least one row.
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
        for (int y = 0; y < matrix.length; y++)
        {
            int yNew = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x++)
            {
                rotatedMatrix[x][yNew] = matrix[y][x];
            }
        }
        return rotatedMatrix;
    }

}
