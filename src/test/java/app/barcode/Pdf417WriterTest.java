/*
 * Checks the app's PDF417 writer against ZXing's own writer. For the same text and size, both must
 * produce equal bit matrices. Any other barcode format is refused, and the margin hint and the box
 * shape change the output as the tests trace.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class Pdf417WriterTest {

    @Test
    public void encodesTheSameMatrixAsZxing() throws Exception {
        BitMatrix ours = new Pdf417Writer().encode("HELLO PDF417", BarcodeFormat.PDF_417, 400, 100);
        BitMatrix zxing = new PDF417Writer().encode("HELLO PDF417", BarcodeFormat.PDF_417, 400, 100);
        assertEquals(zxing, ours);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnotherFormat() throws Exception {
        new Pdf417Writer().encode("HELLO", BarcodeFormat.QR_CODE, 100, 100);
    }

    /**
     * With margin 0, a 1-by-1 box gives a matrix wider than tall, and a 1-by-2 box gives the same
     * matrix turned, with width and height swapped. Without hints the width grows by 60, which is
     * a margin of 30 on each side.
     */
    @Test
    public void honoursMarginAndRotatesForATallBox() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix wide = new Pdf417Writer().encode("HELLO PDF417", BarcodeFormat.PDF_417, 1, 1, hints);
        BitMatrix tall = new Pdf417Writer().encode("HELLO PDF417", BarcodeFormat.PDF_417, 1, 2, hints);
        assertTrue(wide.getWidth() > wide.getHeight());
        assertEquals(wide.getWidth(), tall.getHeight());
        assertEquals(wide.getHeight(), tall.getWidth());
        BitMatrix margined = new Pdf417Writer().encode("HELLO PDF417", BarcodeFormat.PDF_417, 1, 1);
        assertEquals(wide.getWidth() + 60, margined.getWidth());
    }
}
