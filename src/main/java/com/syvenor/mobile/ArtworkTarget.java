/*
 * Glide target that hands a loaded cover image to the controller's video view as artwork. The
 * raw-typed onResourceReady casts to Drawable and delegates to the typed overload, which sets the
 * artwork only while the player's state is 1 or lower.
 */
package com.syvenor.mobile;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ArtworkTarget extends CustomTarget {
    public final VideoController videoController;

    public ArtworkTarget(VideoController videoController) {
        this.videoController = videoController;
    }

    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
        // The state is checked again on arrival, because playback may have moved on during the
        // load.
        if (videoController.videoView.getPlaybackState() <= 1) {
            videoController.videoView.setDrawableArtwork(resource);
        }
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        onResourceReady((Drawable) resource, transition);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
