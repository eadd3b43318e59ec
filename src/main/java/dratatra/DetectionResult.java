/*
 * Holds a search outcome in final fields: the matrix that was searched (possibly a rotated copy),
 * the eight-point corner arrays found in it, and the rotation angle in degrees used.
 */
package dratatra;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class DetectionResult {
    public final int rotation;
    public final List candidates;
    public final BitMatrix matrix;

    public DetectionResult(BitMatrix matrix, List candidates, int rotation) {
        this.matrix = matrix;
        this.candidates = candidates;
        this.rotation = rotation;
    }

    public BitMatrix getMatrix() {
        return this.matrix;
    }

    public List getCandidates() {
        return this.candidates;
    }

    public int getRotation() {
        return this.rotation;
    }
}
