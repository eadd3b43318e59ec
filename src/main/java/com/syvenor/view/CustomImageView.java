/*
 * Every public setter ends in load, which resolves the path through CommonUtils.buildImageUrl,
 * sets a dark grey colour as placeholder and error image unless told not to, rounds the corners
 * when asked, and reports failures. setShimmerImage instead cancels any pending request and shows
 * a pulsing grey fill, and load stops that pulse when a real image is requested. Both return early
 * while the hosting activity is finishing or destroyed, because Glide cannot load there.
 */
package com.syvenor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvenor.utils.CommonUtils;

/**
 * Poster / backdrop image loaded from a TMDB path or URL (resolved by CommonUtils.buildImageUrl).
 * While loading, and for items not loaded yet (setShimmerImage), a grey placeholder pulses; the
 * "NoBg" variant shows no placeholder, for logos drawn over artwork.
 */
public class CustomImageView extends AppCompatImageView {
    /**
     * Opaque dark grey in ARGB, used for the placeholder, the error image and the pulsing fill.
     */
    private static final int PLACEHOLDER_COLOR = 0xFF2B2B2B;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(String url) {
        // Keeps the view's current scale type and applies no rounding.
        load(url, 0, true, null);
    }

    /** Centre-cropped, with corners rounded by radius px. */
    public void setImage(String url, int radius) {
        setScaleType(ScaleType.CENTER_CROP);
        load(url, radius, true, null);
    }

    public void setImage(String url, ScaleType scaleType) {
        setScaleType(scaleType);
        load(url, 0, true, null);
    }

    /** Placeholder for an item whose data has not arrived. */
    public void setShimmerImage() {
        if (isContextGone()) return;
        // Clearing cancels any pending request for this view, so a late result cannot replace the
        // placeholder.
        Glide.with(this).clear(this);
        setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        // Fades from full to 40% opacity over 800 ms and back, with no end, until load calls
        // clearAnimation.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(800);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    /** Without placeholder; onFail runs on the main thread when the image cannot be loaded. */
    public void setImageNoBg(String url, ScaleType scaleType, @Nullable Runnable onFail) {
        setScaleType(scaleType);
        load(url, 0, false, onFail);
    }

    private void load(String url, int radius, boolean placeholder, @Nullable Runnable onFail) {
        if (isContextGone()) return;
        // Stops a pulse started by setShimmerImage, so the loaded image shows at full opacity.
        clearAnimation();
        // With placeholder false, null is passed to Glide, so no drawable is set while loading or
        // after an error.
        Drawable holder = placeholder ? new ColorDrawable(PLACEHOLDER_COLOR) : null;
        com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(this)
                .load(CommonUtils.buildImageUrl(url))
                .placeholder(holder)
                .error(holder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (onFail != null) {
                            // post queues onFail on the view's main-thread message queue, so it
                            // runs after Glide's callback returns.
                            post(onFail);
                        }
                        // Returning false lets Glide go on to set the error drawable itself; the
                        // same holds for the loaded image below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
        if (radius > 0) {
            // CenterCrop is part of the transform, so the image is cropped to the view before the
            // corners are rounded by radius pixels.
            request = request.transform(new CenterCrop(), new RoundedCorners(radius));
        }
        request.into(this);
    }

    /** Glide refuses to load for a destroyed activity. */
    private boolean isContextGone() {
        // Unwraps ContextWrapper layers down to the Activity; a context that leads to no Activity,
        // such as the application context, never counts as gone.
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof android.app.Activity
                && (((android.app.Activity) context).isDestroyed() || ((android.app.Activity) context).isFinishing());
    }
}
