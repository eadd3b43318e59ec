package com.syvenor.mobile.view;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import playback.ControlCallback;

/**
 * Phone player helpers: the picture-in-picture ("extra") window, and the playback events that
 * come from outside the screen. When the network comes back after a loss the player reloads,
 * and closing the picture-in-picture window ends the screen.
 */
public final class PlaybackHelper {

    private PlaybackHelper() {
    }

    /** Continues the video in a 16:9 picture-in-picture window. */
    public static void openExtraPlay(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        PictureInPictureParams params = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(16, 9))
                .build();
        activity.enterPictureInPictureMode(params);
    }

    /** Watches the network and the picture-in-picture window until the screen is destroyed. */
    public static void initPlayback(AppCompatActivity activity, ControlCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            private boolean lost;

            @Override
            public void onLost(@NonNull Network network) {
                lost = true;
            }

            @Override
            public void onAvailable(@NonNull Network network) {
                if (lost) {
                    lost = false;
                    main.post(callback::onPlayerReload);
                }
            }
        };
        if (cm != null) {
            cm.registerDefaultNetworkCallback(networkCallback);
        }
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_STOP && activity.isInPictureInPictureMode()) {
                // Stopped while in picture-in-picture: the user closed the small window.
                callback.onExit();
            } else if (event == Lifecycle.Event.ON_DESTROY && cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        });
    }
}
