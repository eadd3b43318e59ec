/*
 * Extends ZXing's DetectorResult with four Aztec values fixed at construction: whether the symbol
 * is compact, its data block count, its layer count and a shift value. Each value is exposed both
 * as a public final field and through a getter.
 */
package app.aztec;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.ResultPoint;

/**
 * Aztec 码的检测结果，附带是否紧凑型、数据块数、层数等信息
 */
public final class AztecDetectorResult extends DetectorResult {

  public final boolean compact;
  public final int nbDatablocks;
  public final int nbLayers;
  public final int shift;

  public AztecDetectorResult(BitMatrix bits,
                     ResultPoint[] points,
                     boolean compact,
                     int nbDatablocks,
                     int nbLayers,
                     int shift) {
    super(bits, points);
    this.compact = compact;
    this.nbDatablocks = nbDatablocks;
    this.nbLayers = nbLayers;
    this.shift = shift;
  }

  public int getShift() {
    return shift;
  }

  public int getNbDatablocks() {
    return nbDatablocks;
  }

  public int getNbLayers() {
    return nbLayers;
  }

  public boolean isCompact() {
    return compact;
  }

}
