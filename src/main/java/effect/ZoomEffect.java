/*
 * Scales the focused view with a view property animation while sliding and resizing the MainUpView
 * over it, and paints the highlight drawables. zoomIn drives both motions. animateTransition keeps
 * a single AnimatorSet alive, cancelling the previous one before it starts a new one. The running
 * flag is changed only from that set's listener and tells draw whether the scaled target may be
 * painted, which happens only while ready is false.
 */
package effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.syvenor.view.bridge.MainUpView;

public class ZoomEffect extends BaseViewEffect {
    /**
     * Milliseconds used for both the scale animation and the move-and-resize set.
     */
    public int duration = 300;
    public AnimatorSet animatorSet;
    /**
     * Set true when a transition ends and false when one starts, is cancelled or repeats, but only
     * while ready is false.
     */
    public boolean running = false;
    public boolean hideOnEnd = false;
    public boolean enabled = true;
    /**
     * When true, draw paints only the drawables. When false, it paints the drawables first and,
     * once a transition has ended, the scaled target above them.
     */
    public boolean ready = true;
    public View target;
    public float lastX = 0.f;
    public float lastY = 0.f;

    /**
     * Scales the canvas by the MainUpView size over the target size so the target's own drawing
     * fills the frame; a 240x96 frame over a 200x80 target gives a factor of 1.2 on both axes.
     */
    public void drawView(Canvas canvas) {
        View view = target;
        canvas.save();
        canvas.scale((float) getView().getWidth() / view.getWidth(),
                (float) getView().getHeight() / view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean draw(Canvas canvas) {
        canvas.save();
        if (!ready) {
            drawBackground(canvas);
            drawForeground(canvas);
        }

        if (target != null) {
            if (!ready && running) {
                drawView(canvas);
            }
        }

        if (ready){
            drawBackground(canvas);
            drawForeground(canvas);
        }

        canvas.restore();

        return true;
    }

    @Override
    public void zoomIn(View target, float scaleX, float scaleY) {
        // The target is recorded even when the effect is disabled, so draw still refers to the
        // latest focused view.
        this.target = target;
        if (!enabled) {
            return;
        }
        if (target != null) {
            target.animate()
                  .scaleX(scaleX)
                  .scaleY(scaleY)
                  .setDuration(duration)
                  .start();

            // Runs alongside the scale animation with the same duration, so the frame grows as the
            // target grows.
            transform(target, scaleX, scaleY);
        }

    }

    @Override
    public void attach(MainUpView view) {
        super.attach(view);
        // The frame stays hidden until the first transition ends and the listener makes it
        // visible.
        view.setVisibility(View.INVISIBLE);
    }


    @Override
    public void zoomOther(View view, float scaleX, float scaleY) {
        if (!enabled) {
            return;
        }
        if (view != null) {
            view.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setDuration(duration)
                .start();
        }
    }

    @Override
    public void animateTransition(View focusView, View view2, float scaleX, float scaleY) {

        float transX = 0;
        float transY = 0;
        int w = 0;
        int h = 0;

        int w1 = 0;
        int h1 = 0;
        // With no focus view every target value stays 0, so the frame slides back to zero
        // translation and animates its size from 0 to 0.
        if (focusView != null) {
            // Example: a 100x40 focus view with scale 1.2 gives w1 of 120 and h1 of 48.
            w1 = (int) Math.rint(focusView.getMeasuredWidth()  * scaleX);
            h1 = (int) Math.rint(focusView.getMeasuredHeight() * scaleY);

            w = view2.getMeasuredWidth();
            h = view2.getMeasuredHeight();

            Rect r = getRelativeRect(view2);
            Rect r1 = getRelativeRect(focusView);


            // Offset between the two views' top-left corners in their shared parent's coordinates.
            transX = r1.left - r.left;
            transY = r1.top - r.top;

            // With the default centre pivot, the focus view grows around its centre, so the frame
            // shifts left and up by half the growth. In the example above, (120 - 100) / 2 moves
            // it 10 pixels left and (48 - 40) / 2 moves it 4 pixels up. Integer division drops odd
            // halves.
            transX -= (w1 - focusView.getMeasuredWidth()) / 2;
            transY -= (h1 - focusView.getMeasuredHeight()) / 2;
        }


        if (animatorSet != null) {
            // Cancelling keeps the earlier set from competing with the new one over the same
            // properties; the earlier set's listener then clears running.
            animatorSet.cancel();
        }

        // Given a single value, the animator starts from the current translation, so an
        // interrupted move continues from where it stopped.
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(view2, "translationX", transX);
        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(view2, "translationY", transY);
        // Size animates from the frame's current measured size to the scaled focus size through
        // ViewWrapper, which rewrites the layout params on each frame.
        final ObjectAnimator resizeAnimatorW = ObjectAnimator.ofInt(new ViewWrapper(view2), "width", w, w1);
        final ObjectAnimator resizeAnimatorH = ObjectAnimator.ofInt(new ViewWrapper(view2), "height", h, h1);


        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationX1, translationY1, resizeAnimatorW, resizeAnimatorH);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(duration);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (!ready) {
                    ZoomEffect.this.running = false;
                }
                // With hideOnEnd set, the frame is hidden for the whole transition and stays
                // hidden after it ends.
                if (hideOnEnd) {
                    getView().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!ready) {
                    ZoomEffect.this.running = true;
                }
                getView().setVisibility(hideOnEnd ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (!ready) {
                    ZoomEffect.this.running = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (!ready) {
                    ZoomEffect.this.running = false;
                }
            }
        });

        set.start();
        this.animatorSet = set;
    }


    public interface Callback2 {
    }
}
