package com.syvenor.library_view.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.syvenor.library_view.autosize.internal.CustomAdapt;
import com.syvenor.library_view.autosize.utils.ScreenUtils;

/**
 * Screen adaptation by density: the display density is set so that the design width (or height)
 * in dp fills the screen, for the activity's and the application's resources.
 */
public final class AutoSize {

    private AutoSize() {
    }

    /**
     * Applies the global design width from AutoSizeConfig, or the screen's own size when it
     * implements CustomAdapt.
     */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        if (activity instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) activity;
            autoConvertDensity(activity, adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else {
            autoConvertDensity(activity, AutoSizeConfig.getInstance().getDesignWidthInDp(), true);
        }
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenWidth = config.getScreenWidth();
        int screenHeight = config.getScreenHeight();
        if (screenWidth <= 0 || screenHeight <= 0) {
            int[] size = ScreenUtils.getScreenSize(activity);
            if (screenWidth <= 0) screenWidth = size[0];
            if (screenHeight <= 0) screenHeight = size[1];
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float targetDensity = (isBaseOnWidth ? screenWidth : screenHeight) / sizeInDp;
        // The font scale chosen in the system settings is kept.
        float targetScaledDensity = targetDensity * (system.scaledDensity / system.density);
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        apply(activity, targetDensity, targetDensityDpi, targetScaledDensity);
    }

    /** Restores the system density for this activity and the application. */
    public static void cancelAdapt(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(activity, system.density, system.densityDpi, system.scaledDensity);
    }

    private static void apply(Activity activity, float density, int densityDpi, float scaledDensity) {
        set(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        if (activity.getApplication() != null) {
            set(activity.getApplication().getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        }
    }

    private static void set(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
