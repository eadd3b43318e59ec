/*
 * Shared base for the highlight effects drawn on a MainUpView. It stores background and foreground
 * drawables with float insets, paints them stretched around the view, and hands focus transitions
 * to the subclass's animateTransition. attach must run before setBackgroundRes or
 * setForegroundRes, because attach is where context is filled. setView must run before any drawing
 * or transform, because those methods read the view through getView. ViewWrapper lets property
 * animators resize any view through its layout params.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.syvenor.view.bridge.MainUpView;

public abstract class BaseViewEffect extends ViewEffect {
    /**
     * Extra space in pixels added on each side outside the view when the foreground is drawn; it
     * is rounded to whole pixels at draw time.
     */
    public RectF foregroundInset = new RectF(0, 0, 0, 0);
    public RectF backgroundInset = new RectF(0, 0, 0, 0);
    public Drawable background;
    public Drawable foreground;
    public Context context;

    public MainUpView view;

    @Override
    public RectF getBackgroundInset() {
        return backgroundInset;
    }
    @Override
    public RectF getForegroundInset() {
        return foregroundInset;
    }
    @Override
    public Drawable getBackground() {
        return background;
    }
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public void attach(MainUpView view) {
        // Only the context is taken here; the view used for drawing and measuring comes from
        // setView.
        context = view.getContext();
    }

    @Override
    public void setBackgroundInset(Rect rect) {
        // Copies the values into the existing RectF, so the caller may reuse its Rect afterwards.
        backgroundInset.set(rect);
    }

    @Override
    public void setForegroundInset(Rect rect) {
        foregroundInset.set(rect);
    }

    @Override
    public void setForegroundInsetRect(RectF rectF) {
        foregroundInset.set(rectF);
    }

    @Override
    public void setView(MainUpView view) {
        this.view = view;
    }

    @Override
    public void setBackground(Drawable drawable) {
        this.background = drawable;
    }

    @Override
    public void setBackgroundRes(int res) {
        try {
            // A failed lookup clears the background, so nothing is drawn rather than a stale
            // drawable.
            background = context.getResources().getDrawable(res);
        } catch (Exception e) {
            background = null;
            e.printStackTrace();
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        this.foreground = drawable;
    }

    @Override
    public void setForegroundRes(int res) {
        try {
            foreground = context.getResources().getDrawable(res);
        } catch (Exception e) {
            // Unlike setBackgroundRes, a failed lookup leaves the previous foreground in place.
            e.printStackTrace();
        }
    }

    /**
     * Returns a zero-size rect at the child's top-left corner, in the coordinates of the
     * MainUpView's parent. The child must be a descendant of that parent. animateTransition
     * compares two such rects to get its translations.
     */
    public Rect getRelativeRect(View child) {
        ViewGroup parent = (ViewGroup)getView().getParent();
        Rect childRect = new Rect();
        parent.offsetDescendantRectToMyCoords(child, childRect);
        return childRect;
    }

    public MainUpView getView() {
        return view;
    }


    /**
     * Example: a 100x50 view, a drawable padding of 10 on each side and a 2.4 inset on all sides
     * give bounds from -12,-12 to 112,62. The drawable's padding area then lies outside the view,
     * and its content edge sits 2 pixels beyond the view.
     */
    public void drawBackground(Canvas canvas) {
        Drawable drawable = getBackground();
        if (drawable != null) {
            RectF inset = getBackgroundInset();
            int viewWidth  = getView().getWidth();
            int viewHeight = getView().getHeight();
            Rect padding = new Rect();
            drawable.getPadding(padding);

            // Math.rint rounds half to even, so an inset of 2.5 becomes 2 and 3.5 becomes 4.
            int insetLeft   = (int) Math.rint(inset.left);
            int insetRight  = (int) Math.rint(inset.right);
            int insetBottom = (int) Math.rint(inset.bottom);
            int insetTop    = (int) Math.rint(inset.top);

            // Grow the bounds past the view by the drawable's padding plus the inset
            drawable.setBounds(
                    -padding.left - insetLeft,
                    -padding.top - insetTop,
                    viewWidth + padding.right + insetRight,
                    viewHeight + padding.bottom + insetBottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Computes the same bounds as drawBackground, using the foreground drawable and inset; callers
     * run it after drawBackground so it paints on top.
     */
    public void drawForeground(Canvas canvas) {
        Drawable drawable = getForeground();
        if (drawable != null) {
            RectF inset = getForegroundInset();
            int viewWidth  = getView().getWidth();
            int viewHeight = getView().getHeight();
            Rect padding = new Rect();
            drawable.getPadding(padding);

            int insetLeft   = (int) Math.rint(inset.left);
            int insetRight  = (int) Math.rint(inset.right);
            int insetBottom = (int) Math.rint(inset.bottom);
            int insetTop    = (int) Math.rint(inset.top);

            // Grow the bounds past the view by the drawable's padding plus the inset
            drawable.setBounds(
                    -padding.left - insetLeft,
                    -padding.top - insetTop,
                    viewWidth + padding.right + insetRight,
                    viewHeight + padding.bottom + insetBottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Moves and resizes the MainUpView to follow the target. Any exception from setting up the
     * animation is printed and swallowed, so a focus change cannot crash.
     */
    public void transform(View target, float scaleX, float scaleY) {
        try {
            animateTransition(target, getView(), scaleX, scaleY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void animateTransition(View target, View view2, float scaleX, float scaleY);

    // Target object for the width and height property animators
    public class ViewWrapper {
        public View view;

        public ViewWrapper(View view) {
            this.view = view;
        }

        /**
         * ObjectAnimator finds this setter through the "width" property name. Writing the layout
         * param alone does not change the view until requestLayout schedules a new layout pass.
         */
        public void setWidth(int width) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }

        public void setHeight(int height) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

}
