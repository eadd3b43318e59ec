/*
 * Finds the four corners of a dark region in a ZXing BitMatrix. It starts from a small square
 * around a point, by default the image centre, and pushes each edge outward until no edge crosses
 * a black pixel. detect drives this: it grows the box with hasBlackPoint, then for each corner
 * cuts diagonals inward with findBlackPointOnSegment until one hits black. buildCorners then
 * shifts each corner by one pixel. If an edge runs off the image or a corner is not found, a
 * NotFoundException is thrown.
 */
package detector;

import com.google.zxing.NotFoundException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

import com.google.zxing.ResultPoint;

public final class CornerDetector {
    public final BitMatrix image;
    public final int height;
    public final int width;
    public final int leftStart;
    public final int rightStart;
    public final int topStart;
    public final int bottomStart;

    public CornerDetector(BitMatrix bitMatrix) throws NotFoundException {
        // Default start: a square of size 10 around the image centre.
        this(bitMatrix, 10, (bitMatrix.getWidth() / 2), (bitMatrix.getHeight() / 2));
    }

    /**
     * Example: with initSize 10 on a 100x80 image centred at (50,40), halfSize is 5, giving left
     * 45, right 55, top 35 and bottom 45. The constructor throws if that start box does not fit
     * inside the image.
     */
    public CornerDetector(BitMatrix bitMatrix, int initSize, int x, int y) throws NotFoundException {
        this.image = bitMatrix;
        this.height = bitMatrix.getHeight();
        this.width = bitMatrix.getWidth();
        int halfSize = initSize / 2;
        this.leftStart = x - halfSize;
        this.rightStart = x + halfSize;
        this.topStart = y - halfSize;
        this.bottomStart = y + halfSize;
        if (this.topStart < 0 || this.leftStart < 0 || this.bottomStart >= this.height || this.rightStart >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Moves each corner one pixel along both axes. The direction depends on whether bottomRight's
     * x lies in the left half of the image. The result is ordered by the points derived from
     * topLeft, bottomLeft, topRight and bottomRight.
     */
    public final ResultPoint[] buildCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float x = bottomRight.getX();
        float y = bottomRight.getY();
        float x2 = bottomLeft.getX();
        float y2 = bottomLeft.getY();
        float x3 = topRight.getX();
        float y3 = topRight.getY();
        float x4 = topLeft.getX();
        float y4 = topLeft.getY();
        if (x < ((float) this.width) / 2.0f) {
            return new ResultPoint[]{new ResultPoint(x4 - 1.0f, y4 + 1.0f), new ResultPoint(x2 + 1.0f, y2 + 1.0f), new ResultPoint(x3 - 1.0f, y3 - 1.0f), new ResultPoint(x + 1.0f, y - 1.0f)};
        }
        return new ResultPoint[]{new ResultPoint(x4 + 1.0f, y4 + 1.0f), new ResultPoint(x2 + 1.0f, y2 - 1.0f), new ResultPoint(x3 - 1.0f, y3 + 1.0f), new ResultPoint(x - 1.0f, y - 1.0f)};
    }

    /**
     * Samples `distance` evenly spaced points from the start toward the end and returns the first
     * black pixel, or null. The end point itself is never sampled. Example: from (10,20) to
     * (13,24) the distance is 5, the step is (0.6,0.8) and samples i=0..4 are tested. A zero
     * distance runs no samples and returns null.
     */
    public final ResultPoint findBlackPointOnSegment(float fromX, float fromY, float toX, float toY) {
        ResultPoint resultPoint;
        int distance = MathUtils.round(MathUtils.distance(fromX, fromY, toX, toY));
        float steps = ((float) distance);
        float xStep = (toX - fromX) / steps;
        float yStep = (toY - fromY) / steps;
        int i = 0;
        while (true) {
            if (i >= distance) {
                resultPoint = null;
                break;
            }
            float step = (float) i;
            int x = MathUtils.round((step * xStep) + fromX);
            int y = MathUtils.round((step * yStep) + fromY);
            if (this.image.get(x, y)) {
                resultPoint = new ResultPoint((float) x, (float) y);
                break;
            }
            i++;
        }
        return resultPoint;
    }

    /**
     * Checks the inclusive range start..end. When horizontal, x varies along row `fixed`;
     * otherwise y varies along column `fixed`.
     */
    public final boolean hasBlackPoint(int start, int end, int fixed, boolean horizontal) {
        if (horizontal) {
            while (start <= end) {
                if (this.image.get(start, fixed)) {
                    return true;
                }
                start++;
            }
        } else {
            while (start <= end) {
                if (this.image.get(fixed, start)) {
                    return true;
                }
                start++;
            }
        }
        return false;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.leftStart;
        int right = this.rightStart;
        int top = this.topStart;
        int bottom = this.bottomStart;
        boolean sizeExceeded = false;
        // Starts true so the outer loop runs at least one full pass.
        boolean blackPointFoundOnBorder = true;
        // The touched flags persist across passes. Before its first black hit an edge moves even
        // over white; after it, the edge stops at the first all-white line.
        boolean rightTouched = false;
        boolean bottomTouched = false;
        boolean leftTouched = false;
        boolean topTouched = false;
        // Push each border outwards until none of them crosses a black point
        while (blackPointFoundOnBorder) {
            boolean rightBorderBlack = true;
            blackPointFoundOnBorder = false;
            // Example: the right edge keeps moving while the column under it holds black, or until
            // black is first touched. Once touched, it stops at the first clear column.
            while ((rightBorderBlack || !rightTouched) && right < this.width) {
                rightBorderBlack = hasBlackPoint(top, bottom, right, false);
                if (rightBorderBlack) {
                    right++;
                    rightTouched = true;
                    blackPointFoundOnBorder = true;
                } else if (!rightTouched) {
                    right++;
                }
            }
            // An edge that reaches the image border skips the remaining edges and falls to the
            // sizeExceeded exit.
            if (right < this.width) {
                boolean bottomBorderBlack = true;
                while ((bottomBorderBlack || !bottomTouched) && bottom < this.height) {
                    bottomBorderBlack = hasBlackPoint(left, right, bottom, true);
                    if (bottomBorderBlack) {
                        bottom++;
                        bottomTouched = true;
                        blackPointFoundOnBorder = true;
                    } else if (!bottomTouched) {
                        bottom++;
                    }
                }
                if (bottom < this.height) {
                    boolean leftBorderBlack = true;
                    while ((leftBorderBlack || !leftTouched) && left >= 0) {
                        leftBorderBlack = hasBlackPoint(top, bottom, left, false);
                        if (leftBorderBlack) {
                            left--;
                            leftTouched = true;
                            blackPointFoundOnBorder = true;
                        } else if (!leftTouched) {
                            left--;
                        }
                    }
                    if (left >= 0) {
                        boolean topBorderBlack = true;
                        while ((topBorderBlack || !topTouched) && top >= 0) {
                            topBorderBlack = hasBlackPoint(left, right, top, true);
                            if (topBorderBlack) {
                                top--;
                                blackPointFoundOnBorder = true;
                                topTouched = true;
                            } else if (!topTouched) {
                                top--;
                            }
                        }
                        if (top >= 0) {
                            // Goes back to the loop test: another pass runs only if some edge
                            // crossed black in this pass; otherwise the loop ends without setting
                            // sizeExceeded.
                            continue;
                        }
                    }
                }
            }
            // Reached only when an edge ran off the image.
            sizeExceeded = true;
            break;
        }
        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The box width caps how far inward each corner search may go.
        int maxSize = right - left;
        ResultPoint bottomRight = null;
        ResultPoint bottomLeft = null;
        int bottomLeftInset = 1;
        while (bottomLeft == null && bottomLeftInset < maxSize) {
            // Cuts across the corner with a diagonal inset pixels along each axis. Each miss moves
            // it one pixel further in, until a black pixel is hit or maxSize is reached.
            bottomLeft = findBlackPointOnSegment(left, bottom - bottomLeftInset, left + bottomLeftInset, bottom);
            bottomLeftInset++;
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint topLeft = null;
        int topLeftInset = 1;
        while (topLeft == null && topLeftInset < maxSize) {
            // The top-left diagonal runs from the left edge below the top to the top edge, moving
            // one pixel further in on each miss.
            topLeft = findBlackPointOnSegment(left, top + topLeftInset, left + topLeftInset, top);
            topLeftInset++;
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint topRight = null;
        int topRightInset = 1;
        while (topRight == null && topRightInset < maxSize) {
            // Mirrors the top-left search, starting from the right edge.
            topRight = findBlackPointOnSegment(right, top + topRightInset, right - topRightInset, top);
            topRightInset++;
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int bottomRightInset = 1;
        while (bottomRight == null && bottomRightInset < maxSize) {
            // Mirrors the bottom-left search, starting from the right edge.
            bottomRight = findBlackPointOnSegment(right, bottom - bottomRightInset, right - bottomRightInset, bottom);
            bottomRightInset++;
        }
        // All four corners were found only when this last search succeeds, since each earlier miss
        // already threw.
        if (bottomRight != null) {
            return buildCorners(bottomRight, bottomLeft, topRight, topLeft);
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
