/*
 * Measures the display for the density conversion. It prefers the physical size reported by the
 * WindowManager and falls back to the resource metrics.
 */
package com.syvenor.library_view.autosize.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The full display size in px in the current orientation, system bars included:
     * {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);
            // Only a size with both sides positive is returned. Otherwise the resource metrics
            // below are used, which may leave out the system bars, so the result can be smaller
            // than the real display.
            if (size.x > 0 && size.y > 0) {
                return new int[]{size.x, size.y};
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
