/*
 * Contract between MainUpView and its highlight effect. It covers getters and setters for the
 * drawables and insets that are painted, zoomIn and zoomOther to scale views, attach and setView
 * to bind the effect to its MainUpView, and draw to render onto a canvas.
 */
package effect;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syvenor.view.bridge.MainUpView;

public abstract class ViewEffect {

    public abstract Drawable getForeground();
    public abstract Drawable getBackground();

    public abstract RectF getForegroundInset();
    public abstract RectF getBackgroundInset();

    public abstract void zoomIn(View target,float scaleX,float scaleY);
    public abstract void zoomOther(View target, float scaleX, float scaleY);

    public abstract void setBackground(Drawable drawable);
    public abstract void setForeground(Drawable drawable);
    public abstract void setForegroundInset(Rect rect);
    public abstract void setBackgroundInset(Rect rect);
    public abstract void setForegroundInsetRect(RectF rectF);

    public abstract void setBackgroundRes(int res);
    public abstract void setForegroundRes(int res);

    public abstract void setView(MainUpView view);

    public abstract void attach(MainUpView view);
    public abstract boolean draw(Canvas canvas);
}
