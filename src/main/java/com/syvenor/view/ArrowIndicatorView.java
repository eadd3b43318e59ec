/*
 * Draws a filled white triangle that spans the whole view, its tip at the middle of the side named
 * by setDirection.
 */
package com.syvenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Solid triangle marking the selected plan (PriceItemBinding.indicator). The direction is the
 * side it points to, as a Gravity constant: Gravity.RIGHT (default) or Gravity.LEFT (3, used for
 * right-to-left locales), Gravity.TOP or Gravity.BOTTOM.
 */
public class ArrowIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int direction = Gravity.RIGHT;

    public ArrowIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // invalidate schedules a redraw, so the new direction shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        // Each case lays the base along one edge and puts the tip at the middle of the opposite
        // edge. For a 20×30 view pointing right, the vertices are (0,0), (20,15) and (0,30).
        switch (direction) {
            case Gravity.LEFT:
                path.moveTo(w, 0);
                path.lineTo(0, h / 2);
                path.lineTo(w, h);
                break;
            case Gravity.TOP:
                path.moveTo(0, h);
                path.lineTo(w / 2, 0);
                path.lineTo(w, h);
                break;
            case Gravity.BOTTOM:
                path.moveTo(0, 0);
                path.lineTo(w / 2, h);
                path.lineTo(w, 0);
                break;
            // Any value other than LEFT, TOP or BOTTOM, including Gravity.START and Gravity.END,
            // draws the right-pointing shape.
            default:
                path.moveTo(0, 0);
                path.lineTo(w, h / 2);
                path.lineTo(0, h);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
