/*
 * Checks CornerDetector on hand-built matrices: a filled square must give four points at its
 * edges, an empty matrix must throw NotFoundException from detect, and a bad start box must be
 * refused by the constructor.
 */
package detector;

import static org.junit.Assert.assertEquals;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class CornerDetectorTest {

    @Test
    public void findsTheCornersOfABlackSquare() throws Exception {
        BitMatrix m = new BitMatrix(100, 100);
        // setRegion(30, 30, 40, 40) fills x and y from 30 through 69, so the extreme corner
        // coordinates are expected near 30 and 70, within 2 pixels.
        m.setRegion(30, 30, 40, 40);
        ResultPoint[] corners = new CornerDetector(m).detect();
        assertEquals(4, corners.length);
        // The minima start at the image size and the maxima at zero, so the first point sets both.
        float minX = 100, maxX = 0, minY = 100, maxY = 0;
        for (ResultPoint p : corners) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        assertEquals(30, minX, 2);
        assertEquals(70, maxX, 2);
        assertEquals(30, minY, 2);
        assertEquals(70, maxY, 2);
    }

    @Test(expected = NotFoundException.class)
    public void emptyMatrixIsNotFound() throws Exception {
        new CornerDetector(new BitMatrix(100, 100)).detect();
    }

    @Test(expected = NotFoundException.class)
    public void startBoxOutsideTheImageIsRefused() throws Exception {
        // The exception must come from the constructor itself, since detect is never called here.
        new CornerDetector(new BitMatrix(100, 100), 10, 2, 50);
    }
}
