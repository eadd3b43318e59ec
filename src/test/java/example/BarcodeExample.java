/*
 * Encodes one text both as an Aztec symbol and as a PDF417 symbol, then prints what the app's
 * readers make of them. The Aztec matrix goes to AztecReader for its text and metadata and to
 * CornerDetector for its corners. The PDF417 matrix is turned upside down first and goes to
 * FinderPatternLocator, whose rotation and point sets are printed. Both encodings get the same
 * UTF-8 hint, and binarizer feeds every reader the same black-and-white pixels.
 */
package example;

import app.aztec.AztecReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;
import detector.CornerDetector;
import dratatra.DetectionResult;
import dratatra.FinderPatternLocator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** README's barcode example: encodes the text given on the command line and reads it back. */
public class BarcodeExample {

    /**
     * Builds the same pixels as the tests in a single loop: index i maps to column i % width and
     * row i / width, so with width 200 index 401 is column 1 of row 2.
     */
    static HybridBinarizer binarizer(BitMatrix m) {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels));
    }

    public static void main(String[] args) throws Exception {
        // Command-line words are joined with single spaces; with no arguments the text is hello.
        String text = args.length > 0 ? String.join(" ", args) : "hello";
        // Map.of gives an immutable one-entry hint map, shared by both writers so that non-ASCII
        // text is encoded as UTF-8.
        Map<EncodeHintType, Object> utf8 = Map.of(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix aztec = new AztecWriter().encode(text, BarcodeFormat.AZTEC, 200, 200, utf8);
        Result result = new AztecReader().decode(new BinaryBitmap(binarizer(aztec)));
        System.out.println("aztec text: " + result.getText());
        System.out.println("aztec metadata: " + result.getResultMetadata());

        ResultPoint[] corners = new CornerDetector(aztec).detect();
        System.out.println("corners: " + Arrays.toString(corners));

        BitMatrix pdf417 = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200, utf8);
        // The matrix is turned before detection, so the printed rotation is expected to be 180, as
        // in FinderPatternLocatorTest.
        pdf417.rotate180();
        DetectionResult found = FinderPatternLocator.detect(binarizer(pdf417), new HashMap<>(), false);
        System.out.println("pdf417 rotation: " + found.getRotation());
        // Candidates are plain Objects and are cast to ResultPoint arrays before printing.
        for (Object points : found.getCandidates()) {
            System.out.println("pdf417 start/stop points: " + Arrays.toString((ResultPoint[]) points));
        }
    }
}
