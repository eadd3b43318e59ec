/*
 * Locates two alternating black-and-white run patterns in a binarized image and reports the
 * corners of each as eight result points. detect tries the black matrix at 0, 180, 270 and 90
 * degrees and keeps the first rotation where collectCandidates finds anything. collectCandidates
 * repeatedly calls locatePatterns, which runs findFinderPoints for the primary widths and then,
 * starting from the primary pattern's top end, for the secondary widths. findFinderPoints tracks a
 * pattern from row to row with findPatternRun, which slides a window of run lengths along one row
 * and accepts it when computeVariance scores it below 0.42.
 */
package dratatra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.Binarizer;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

public abstract class FinderPatternLocator {
    /**
     * Slots for the four points from findFinderPoints (top start, top end, bottom start, bottom
     * end): primary ones go to 0, 4, 1, 5 and secondary ones to 6, 2, 7, 3, so slots 0 to 3 hold
     * the outer edges and slots 4 to 7 the inner ones.
     */
    public static final int[] primaryOffsets = {0, 4, 1, 5};
    public static final int[] secondaryOffsets = {6, 2, 7, 3};
    /**
     * Relative widths of alternating runs, black first: the primary pattern spans 17 modules over
     * 8 runs, the secondary 18 modules over 9 runs.
     */
    public static final int[] primaryRows = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] secondaryRows = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    /**
     * Order in which rotations are tried; detect stops at the first one that yields a candidate.
     */
    public static final int[] rotationAngles = {0, 180, 270, 90};

    /**
     * Steps down from row five rows at a time until findPatternRun matches at col, climbs back to
     * the topmost matching row, then follows the pattern down with each row's start x seeding the
     * next search. Returns top start, top end, bottom start and bottom end, or four nulls when
     * nothing matched or the span is under minHeight rows.
     */
    public static ResultPoint[] findFinderPoints(BitMatrix matrix, int h, int w, int row, int col, int minHeight, int[] targetWidths) {
        ResultPoint[] foundPoints = new ResultPoint[4];
        boolean found = false;
        int[] pProfile = new int[targetWidths.length];
        while (row < h) {
            int[] pStart = findPatternRun(matrix, col, row, w, targetWidths, pProfile);
            if (pStart != null) {
                // walk upwards while the pattern is still present
                while (row > 0) {
                    int[] profile = findPatternRun(matrix, col, row - 1, w, targetWidths, pProfile);
                    if (profile == null) {
                        break;
                    }
                    pStart = profile;
                    row--;
                }
                foundPoints[0] = new ResultPoint((float)pStart[0], (float)row);
                foundPoints[1] = new ResultPoint((float)pStart[1], (float)row);
                found = true;
                break;
            } else {
                row += 5;
            }
        }
        int aRow = row + 1;
        if (found) {
            int[] pStart = new int[]{(int) foundPoints[0].getX(), (int) foundPoints[1].getX()};
            int penalty = 0;
            // follow the pattern downwards, tolerating up to 25 missed rows
            for (; aRow < h; aRow++) {
                int[] profile = findPatternRun(matrix, pStart[0], aRow, w, targetWidths, pProfile);
                // A row continues the pattern only if both ends moved by fewer than 5 pixels; a
                // shifted match counts as a miss.
                boolean match = (profile != null) && ((Math.abs(pStart[0] - profile[0]) < 5) && (Math.abs(pStart[1] - profile[1]) < 5));
                if (match) {
                    pStart = profile;
                    penalty = 0;
                } else {
                    if (penalty > 25) {
                        break;
                    }
                    penalty++;
                }
            }
            // Backs out the trailing misses: a match at row 100 followed by 27 misses breaks at
            // row 127 with penalty 26, and 127 - 27 returns row 100; hitting the image bottom the
            // same subtraction also lands on the last match.
            aRow -= penalty + 1;
            foundPoints[2] = new ResultPoint((float)pStart[0], (float)aRow);
            foundPoints[3] = new ResultPoint((float)pStart[1], (float)aRow);
        }
        // When nothing matched, row has reached h and the span is 1, so any minHeight above 1
        // clears the result; a short pattern is dropped the same way.
        if (aRow - row < minHeight) {
            Arrays.fill(foundPoints, null);
        }
        return foundPoints;
    }

    /**
     * Copies found[i] into allPoints[indices[i]], nulls included; indices must not be longer than
     * foundPoints.
     */
    public static void placePoints(ResultPoint[] allPoints, ResultPoint[] foundPoints, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            allPoints[indices[i]] = foundPoints[i];
        }
    }

    /**
     * Each rotation gets a fresh candidate scan; if none yields a candidate, the unrotated matrix
     * comes back with an empty list and rotation 0.
     */
    public static DetectionResult detect(Binarizer image, Map options, boolean advanceRows) throws NotFoundException {
        BitMatrix matrix = image.getBlackMatrix();
        for (int angle : rotationAngles) {
            BitMatrix rotated = rotateMatrix(matrix, angle);
            List candidates = collectCandidates(advanceRows, rotated);
            if (!candidates.isEmpty()) {
                return new DetectionResult(rotated, candidates, angle);
            }
        }
        return new DetectionResult(matrix, new ArrayList(), 0);
    }

    /**
     * Multiples of 360 return the input itself; other angles rotate a clone, leaving the caller's
     * matrix unchanged.
     */
    public static BitMatrix rotateMatrix(BitMatrix matrix, int angle) {
        if (angle % 360 != 0) {
            BitMatrix clone = matrix.clone();
            clone.rotate(angle);
            return clone;
        }
        return matrix;
    }

    /**
     * Within one band the searches are chained, each restarting at the previous result's point 2
     * (or point 4 when that is null); when a band yields nothing more, the scan resumes 5 rows
     * below the lowest point 1 or point 3 of all results, at column 0. With advanceRows false only
     * the first result is returned.
     */
    public static List collectCandidates(boolean advanceRows, BitMatrix matrix) {
        ArrayList results = new ArrayList();
        int row = 0;
        while (row < matrix.getHeight()) {
            int col = 0;
            boolean done = false;
            while (row < matrix.getHeight()) {
                ResultPoint[] corners = locatePatterns(matrix, row, col);
                // A result counts as empty when slots 0 and 3 are both null; an empty first search
                // in a band ends the whole scan, while an empty later search only closes the band.
                if (corners[0] == null && corners[3] == null) {
                    if (done) {
                        break;
                    }
                    return results;
                }
                results.add(corners);
                if (!advanceRows) {
                    return results;
                }
                ResultPoint pt = corners[2];
                if (pt != null) {
                    col = (int) pt.getX();
                    row = (int) corners[2].getY();
                } else {
                    col = (int) corners[4].getX();
                    row = (int) corners[4].getY();
                }
                done = true;
            }
            // continue below the lowest point found so far
            Iterator results_iterator = results.iterator();
            while (results_iterator.hasNext()) {
                ResultPoint[] entry = (ResultPoint[]) results_iterator.next();
                if (entry[1] != null) {
                    row = (int) Math.max(row, entry[1].getY());
                }
                if (entry[3] != null) {
                    row = Math.max(row, (int) entry[3].getY());
                }
            }
            row += 5;
        }
        return results;
    }

    /**
     * Compares each measured run with its expected width scaled by pixels per module and returns
     * the summed absolute error divided by the pixel total. Example: pattern 8,1,1,1,1,1,1,3 over
     * 34 pixels gives 2 pixels per module, so the first run should be 16; a measured 15 adds 1,
     * and any single error above 1.6 rejects the window.
     */
    public static float computeVariance(int[] counters, int[] pattern) {
        int total1 = 0;
        int total2 = 0;
        int slen = counters.length;
        for (int i = 0; i < slen; i++) {
            total1 += counters[i];
            total2 += pattern[i];
        }
        // Fewer pixels than modules cannot represent every run, so the window is rejected
        // outright.
        if (total1 < total2) {
            return Float.POSITIVE_INFINITY;
        }
        float unitWidth = (float) total1 / (float) total2;
        float maxVariance = 0.8F * unitWidth;
        float totalVariance = 0.0F;
        for (int i = 0; i < slen; i++) {
            int measuredCount = counters[i];
            float scaledCount = unitWidth * (float) pattern[i];
            float variance = measuredCount > scaledCount ? (float) measuredCount - scaledCount : scaledCount - (float) measuredCount;
            if (variance > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / (float) total1;
    }

    /**
     * Searches row y from near x up to maxbounds for a window of compRun.length runs that fits
     * compRun, returning its start and end x or null. inRun is caller-owned scratch of at least
     * compRun.length entries and is overwritten.
     */
    public static int[] findPatternRun(BitMatrix matrix, int x, int y, int maxbounds, int[] compRun, int[] inRun) {
        Arrays.fill(inRun, 0, inRun.length, 0);
        int startX = x;
        int fuzzy = 0;
        // step back over at most three set pixels
        while (matrix.get(startX, y) && startX > 0) {
            if (fuzzy++ >= 3) {
                break;
            }
            startX--;
        }
        int c = 0;
        int l = compRun.length;
        int startOffset = startX;
        // A pixel that differs from color_state extends the current run, so counting starts with
        // black; a row that starts on white leaves inRun[0] at 0 and counts that white run in
        // inRun[1].
        boolean color_state = false;
        while (startX < maxbounds) {
            if (matrix.get(startX, y) != color_state) {
                inRun[c]++;
            } else {
                if (c == l - 1) {
                    float runVariance = computeVariance(inRun, compRun);
                    if (runVariance < 0.42F) {
                        return new int[]{startOffset, startX};
                    }
                    // Rejected window: drop the first black/white pair, move the window start past
                    // their widths and keep counting, so the next score comes after two more runs
                    // end.
                    startOffset += inRun[0] + inRun[1];
                    System.arraycopy(inRun, 2, inRun, 0, c - 1);
                    inRun[l - 2] = 0;
                    inRun[l - 1] = 0;
                    c--;
                } else {
                    c++;
                }
                inRun[c] = 1;
                color_state = !color_state;
            }
            startX++;
        }
        // The row can end inside the last run, so a full window is scored once more, ending at the
        // final pixel.
        if (c == l - 1) {
            float runVariance = computeVariance(inRun, compRun);
            if (runVariance < 0.42F) {
                return new int[]{startOffset, startX - 1};
            }
        }
        return null;
    }

    public static ResultPoint[] locatePatterns(BitMatrix matrix, int row, int col) {
        int h = matrix.getHeight();
        int w = matrix.getWidth();
        ResultPoint[] allPoints = new ResultPoint[8];
        ResultPoint[] foundPoints = findFinderPoints(matrix, h, w, row, col, 10, primaryRows);
        placePoints(allPoints, foundPoints, primaryOffsets);

        // The secondary search starts on the primary pattern's top row at its end x; if the
        // primary was not found it reuses the original row and col. Its minimum height is half the
        // primary height but never under 10: a primary spanning rows 40 to 100 gives 30.
        int minHeight = 10;
        if (allPoints[4] != null) {
            row = (int)allPoints[4].getY();
            col = (int)allPoints[4].getX();
            if (allPoints[5] != null) {
                int delta = (int)allPoints[5].getY() - row;
                minHeight = (int)Math.max(0.5F * delta, 10.0F);
            }
        }
        foundPoints = findFinderPoints(matrix, h, w, row, col, minHeight, secondaryRows);
        placePoints(allPoints, foundPoints, secondaryOffsets);
        return allPoints;
    }
}
