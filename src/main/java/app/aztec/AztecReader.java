/*
 * Finds and decodes an Aztec code with ZXing's Detector and Decoder, reading the image as is and
 * then mirrored if the first pass gives no result. The points and the detector's corrected-error
 * count come from whichever attempt produced the decoded result. The returned Result carries the
 * text, raw bytes, points and metadata: byte segments, error correction level, total errors
 * corrected and a symbology identifier. No state is kept between calls, so reset has nothing to
 * clear.
 */
package app.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.aztec.decoder.Decoder;

import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.detector.Detector;

import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

    /**
     * Locates and decodes an Aztec code in an image.
     *
     * @return a Result representing the content encoded by the Aztec code
     * @throws NotFoundException if an Aztec code cannot be found
     * @throws FormatException   if an Aztec code cannot be decoded
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        // Null hints mean no result point callback is invoked.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, FormatException {
        DecoderResult decoderResult = null;
        ResultPoint[] points = null;
        NotFoundException notFoundException = null;
        FormatException formatException = null;
        // Holds the detector's corrected-error count, which is later added to the decoder's own
        // count for the ERRORS_CORRECTED metadata.
        int shift = 0;

        //检测图片
        Detector detector = new Detector(image.getBlackMatrix());
        try {
            //检测结果
            AztecDetectorResult detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            shift = detectorResult.getErrorsCorrected();
            //对检测结果解码
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }
        // A null result means the first detect or decode threw, so the same Detector is asked
        // again for a mirrored reading.
        if (decoderResult == null) {
            try {
                //解码失败 尝试镜像翻转图片重新解码
                AztecDetectorResult detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                shift = detectorResult.getErrorsCorrected();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                //没解码成功 优先抛出第一次的异常
                if (notFoundException != null) {
                    // The first attempt's exception wins, so the caller sees why the unmirrored
                    // reading failed. The second attempt's own exception is thrown only if the
                    // first recorded none.
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e;
            }
        }

        if (hints != null) {
            ResultPointCallback callback =
                    (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                // Points were assigned in the same attempt that set decoderResult, so they belong
                // to the decoded symbol.
                for (ResultPoint point : points) {
                    callback.foundPossibleResultPoint(point);
                }
            }
        }
        Result result = new Result(
                decoderResult.getText(),
                decoderResult.getRawBytes(),
                decoderResult.getNumBits(),
                points,
                BarcodeFormat.AZTEC,
                System.currentTimeMillis());

        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // Example: 2 errors corrected by the detector and 3 by the decoder are reported as 5.
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, shift + decoderResult.getErrorsCorrected());
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]z" + decoderResult.getSymbologyModifier());
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }
}
