/*
 * Round-trips a text through ZXing's AztecWriter and the app's AztecReader, and checks that an
 * empty image is refused with NotFoundException. Both tests pass the writer's BitMatrix through
 * image, so the reader gets a binarized BinaryBitmap and never the matrix itself.
 */
package app.aztec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class AztecReaderTest {

    /**
     * Paints set modules opaque black and unset ones opaque white into a row-major ARGB array,
     * then wraps it in HybridBinarizer, because the reader takes a BinaryBitmap.
     */
    static BinaryBitmap image(BitMatrix m) {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels)));
    }

    @Test
    public void decodesTextAndMetadata() throws Exception {
        BitMatrix code = new AztecWriter().encode("channel 6", BarcodeFormat.AZTEC, 120, 120);
        Result result = new AztecReader().decode(image(code));
        assertEquals("channel 6", result.getText());
        // The expected 0 is boxed to an Integer for assertEquals(Object, Object), so the
        // corrected-error count must be stored as an Integer 0 for the test to pass.
        assertEquals("]z0", result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        assertEquals(0, result.getResultMetadata().get(ResultMetadataType.ERRORS_CORRECTED));
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        // The test passes only when decode throws NotFoundException, not when it returns or throws
        // anything else.
        new AztecReader().decode(image(new BitMatrix(80, 80)));
    }
}
