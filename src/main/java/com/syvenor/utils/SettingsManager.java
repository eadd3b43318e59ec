/*
 * Classifies the device as tablet, TV, car, watch or phone from the UI mode, system features,
 * screen size and build strings. init stores the Context and caches each test's result in public
 * flags; the is* methods recompute on every call and all dereference context. The class must
 * therefore be used as a singleton through getInstance, with init called before any flag or test
 * is read. getDeviceType mixes the cached isTablet flag with live checks for the other types.
 */
package com.syvenor.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class SettingsManager {
    /**
     * Filled in by init; false until then.
     */
    public boolean isTv = false;
    public boolean isTablet = false;
    public boolean isCar = false;
    public boolean isWatch = false;
    public boolean isPhone = false;
    public boolean isTouchDevice = false;
    /**
     * Null until init runs; every is* method dereferences it.
     */
    public Context context;
    public boolean carModeActive = false;
    public static volatile SettingsManager instance;
    /**
     * Each keyword is matched as a substring of the lowercased model, brand and manufacturer, so
     * short entries such as "rk" or "box" also match longer names.
     */
    public final String[] tvBrandKeywords = {"amlogic", "rockchip", "dolphin", "rk", "allwinner",
            "sun8i", "hisilicon", "hi3798", "mitv", "tcl", "skyworth", "coocaa", "changhong",
            "hisense", "dangbei", "xgimi", "jmgo", "tmbox", "alitech", "yunos", "ott", "tvbox",
            "box", "stb", "atv", "gospell", "cibn", "bestv", "wasu", "nano"};

    /**
     * Double-checked locking on the volatile field creates one instance, which has no Context
     * until init is called.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public String getDeviceType() {
        // Uses the cached tablet flag first; because isTabletDevice is true in car mode, "Auto"
        // only appears if car mode starts after init on a device that is not a TV.
        if (isTablet) {
            return "Tablet";
        } else if (isTvDevice()) {
            return "TV";
        } else if (isCarMode()) {
            return "Auto";
        } else if (isWatchDevice()) {
            return "Watch";
        } else {
            return "Phone";
        }
    }

    public void init(Context ctx) {
        this.context = ctx;
        this.isTv = isTvDevice();
        this.isTablet = isTabletDevice();
        this.isCar = isCarMode();
        this.isWatch = isWatchDevice();
        this.isPhone = isPhoneDevice();
        // A device without a touchscreen feature also makes isTvDevice true, so this flag being
        // false implies isTv is true.
        this.isTouchDevice = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        this.carModeActive = isCarModeSafe();
    }

    public boolean isCarMode() {
        // Unlike isCarModeSafe, a null UiModeManager causes a NullPointerException here.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public boolean isCarModeSafe() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public boolean matchesTvBrand() {
        // Example: a model "MiBOX4" becomes "mibox4", which contains "box", so the method returns
        // true.
        String model = Build.MODEL.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        for (String keyword : tvBrandKeywords) {
            if (model.contains(keyword) || brand.contains(keyword) || manufacturer.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPhoneDevice() {
        // True only when every other test fails; isTvDevice and isTabletDevice run again on each
        // call.
        return !isTabletDevice() && !isTvDevice() && !isWatchDevice() && !isCarMode() && !isCarModeSafe();
    }

    public boolean isTvDevice() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        PackageManager pm = context.getPackageManager();

        boolean isTelevision = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        boolean hasLeanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        boolean noTouch = !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        boolean hasCec = pm.hasSystemFeature("android.hardware.hdmi.cec");

        // Any single signal is enough, so a phone with no touchscreen feature or with HDMI-CEC is
        // classed as a TV.
        return isTelevision || hasLeanback || noTouch || hasCec || matchesTvBrand();
    }

    public boolean isTabletDevice() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Pixels divided by dpi give inches per side; for example, 1200x1920 at 213 dpi gives
        // about 5.63 and 9.01, for a diagonal of about 10.6.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // A diagonal of at least 7 inches counts only if the device is not a TV, but car mode
        // makes this true at any size.
        return (screenInches >= 7 && !isTvDevice()) || isCarModeSafe();
    }

    public boolean isWatchDevice() {
        return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }
}
