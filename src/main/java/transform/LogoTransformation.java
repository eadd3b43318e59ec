package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Channel logos come in any shape: the whole logo is fitted, centred and uncropped, into the
 * target size on a transparent background, with a small margin so it does not touch the rounded
 * frame of the logo view.
 */
public class LogoTransformation extends BitmapTransformation {
    private static final String ID = "transform.LogoTransformation";
    private static final float MARGIN = 0.1f;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        float availW = outWidth * (1 - 2 * MARGIN);
        float availH = outHeight * (1 - 2 * MARGIN);
        float scale = Math.min(availW / toTransform.getWidth(), availH / toTransform.getHeight());
        float w = toTransform.getWidth() * scale;
        float h = toTransform.getHeight() * scale;
        float left = (outWidth - w) / 2f;
        float top = (outHeight - h) / 2f;
        new Canvas(result).drawBitmap(toTransform, null, new RectF(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogoTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
