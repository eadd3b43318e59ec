// Stand-in for BlurView: draws the part of a BlurTarget behind it, blurred by scaling down and back up, under its own children.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout implements BlurViewFacade {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private BlurTarget target;
    private float radius = 16f;
    private Drawable frameClearDrawable;
    private boolean drawingTarget;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(BlurTarget target) {
        // No pre-draw listener is registered, so the blur refreshes only when this view redraws,
        // unlike the library, which refreshes whenever the target draws.
        this.target = target;
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        this.radius = radius;
        invalidate();
        return this;
    }

    /** Drawn first, so see-through parts of the target blur against it. */
    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || drawingTarget || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A bitmap radius times smaller than the view, filtered on the way down and up, is the blur.
        float scale = Math.max(radius, 1f);
        // The radius serves as the downscale factor, and no blur pass follows; the library
        // downsamples by a separate factor and then blurs with the radius.
        int w = Math.max(1, (int) (getWidth() / scale));
        int h = Math.max(1, (int) (getHeight() / scale));
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(w / (float) getWidth(), h / (float) getHeight());
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        target.getLocationInWindow(there);
        smallCanvas.translate(there[0] - here[0], there[1] - here[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            frameClearDrawable.draw(smallCanvas);
        }
        drawingTarget = true;
        try {
            target.draw(smallCanvas);
        } finally {
            drawingTarget = false;
        }
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        small.recycle();
    }
}
