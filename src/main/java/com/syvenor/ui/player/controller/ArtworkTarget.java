/*
 * Receives the drawable from the Glide load started in PlayerController.loadArtwork and sets it as
 * the video view's artwork.
 */
package com.syvenor.ui.player.controller;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ArtworkTarget extends CustomTarget<Drawable> {
    private final PlayerController controller;

    public ArtworkTarget(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        // The load is asynchronous, so playback may have moved past the state limit that
        // loadArtwork checked before loading; the check is repeated here.
        if (controller.videoView.getPlaybackState() <= 1) {
            controller.videoView.setDrawableArtwork(drawable);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
