/*
 * Renders PDF417 symbols with ZXing's writer and runs FinderPatternLocator.detect on them. An
 * upright code must give exactly one candidate of eight points with rotation 0, a code turned by
 * rotate180 must report 180, and an empty image searched with the many flag set must give no
 * candidates and rotation 0. locate shares the pixel conversion for all three tests.
 */
package dratatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class FinderPatternLocatorTest {

    /**
     * Set modules become black and unset ones white, row-major; detect gets an empty hint map, and
     * many is passed straight through as its third argument.
     */
    static DetectionResult locate(BitMatrix code, boolean many) throws Exception {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                pixels[y * code.getWidth() + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return FinderPatternLocator.detect(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)), new HashMap<>(), many);
    }

    static BitMatrix pdf417(String text) throws Exception {
        return new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200);
    }

    @Test
    public void findsStartAndStopPatterns() throws Exception {
        DetectionResult result = locate(pdf417("start and stop"), false);
        assertEquals(0, result.getRotation());
        List<?> found = result.getCandidates();
        assertEquals(1, found.size());
        // Each candidate comes as an Object and is cast to a ResultPoint array, whose first eight
        // entries must all be filled.
        ResultPoint[] points = (ResultPoint[]) found.get(0);
        for (int i = 0; i < 8; i++) {
            assertNotNull("point " + i, points[i]);
        }
        // Together these require the x order 0, 4, 6, 2 on an upright code: point 0 furthest left
        // and point 2 furthest right.
        assertTrue(points[0].getX() < points[4].getX());
        assertTrue(points[6].getX() < points[2].getX());
        assertTrue(points[4].getX() < points[6].getX());
    }

    @Test
    public void reportsTheRotationOfATurnedCode() throws Exception {
        BitMatrix code = pdf417("turned");
        // rotate180 turns the matrix in place, so detect sees the code upside down and has to
        // report that through getRotation.
        code.rotate180();
        assertEquals(180, locate(code, false).getRotation());
    }

    @Test
    public void blankImageHasNoCandidates() throws Exception {
        // An empty image gives an empty candidate list, not an exception, even with many set.
        DetectionResult result = locate(new BitMatrix(200, 100), true);
        assertTrue(result.getCandidates().isEmpty());
        assertEquals(0, result.getRotation());
    }
}
