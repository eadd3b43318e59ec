package com.syvenor.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class ViewUtils {
    /**
     * Clicks closer together than this on one view count once.
     */
    public static final long CLICK_INTERVAL_MS = 500;

    /**
     * Sets a click listener that ignores repeated clicks within CLICK_INTERVAL_MS, so a double tap
     * sends one request.
     */
    public static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClick < CLICK_INTERVAL_MS) {
                    return;
                }
                lastClick = now;
                listener.onClick(v);
            }
        });
    }
}
