/*
 * Holds process-wide app state in one lazily created instance: the Android context, build flavor,
 * version, channel, device id, locale and the last app info from the server. init must run first
 * with the application context; until then getContext returns null. The server time in app info,
 * paired with the device time at which it was set, lets getTimeZone express the clock difference
 * as a GMT zone.
 */
package com.syvenor.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvenor.utils.bean.AppInfoBean;

import java.util.Date;
import java.util.TimeZone;

public class AppContextHolder {
    public static volatile AppContextHolder instance;
    public String flavorName;
    public String version;
    public String appChannel;
    public String deviceId;
    public Context context;
    public String locale;
    public AppInfoBean appInfo;
    // Device time at which appInfo was last supplied through setAppInfo.
    private long appInfoSetAt;

    public AppContextHolder() {
        this.flavorName = "";
        this.version = "";
        this.deviceId = "";
        this.appChannel = "";
        this.locale = "en-US";
    }

    public static AppContextHolder getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // creating one.
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public String getDbVersion() {
        if (appInfo != null) {
            return appInfo.getDbVersion();
        }
        return "1.0";
    }

    // Offset between device time and server time as a GMT zone
    public TimeZone getTimeZone() {
        // With a server time known, the device side is the moment setAppInfo ran, so both sides
        // describe the same instant and the difference stays fixed as time passes; without it both
        // sides are read now.
        Date deviceTime = (appInfo != null && appInfo.getTime() != null) ? new Date(appInfoSetAt) : new Date();
        Date serverTime = getServerTime();
        int mTimeOffset = (int) (deviceTime.getTime() - serverTime.getTime());
        // A device clock ahead of the server gives a positive offset and a "GMT-" zone, one behind
        // gives "GMT+"; the duration text comes from DeviceInfo.formatDuration with pattern HH:mm.
        return TimeZone.getTimeZone("GMT" + (mTimeOffset >= 0 ? "-" : "+") + DeviceInfo.formatDuration(mTimeOffset, "HH:mm"));
    }

    public Date getServerTime() {
        if (appInfo != null && appInfo.getTime() != null) {
            // The app info time is in seconds, so it is scaled to milliseconds.
            return new Date(appInfo.getTime().longValue() * 1000L);
        }
        return new Date();
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfoSetAt = System.currentTimeMillis();
        this.appInfo = appInfo;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        if (locale == null || locale.isEmpty()) {
            locale = DeviceInfo.getLocaleCode();
        }
        return locale;
    }

    /**
     * context is stored before the log and cache helpers and FileUtils are initialised with it,
     * and deviceId is filled before it becomes the analytics user id.
     */
    public void init(Context appContext, String flavor, String appVersion, String channel) {
        this.context = appContext;
        this.flavorName = flavor;
        this.version = appVersion;
        this.appChannel = channel;
        this.deviceId = DeviceInfo.getAndroidId();
        AppLogUtils.getInstance().init(context);
        CacheCleaner.getInstance().init(context);
        FileUtils.saveDeviceId(context);
        FileUtils.saveMacAddress(context);
        FirebaseMessaging.getInstance().subscribeToTopic("video");
        FirebaseAnalytics.getInstance(context).setUserId(deviceId);
    }

    public String getFlavorName() {
        return flavorName;
    }

    public String getVersion() {
        return version;
    }

    public Context getContext() {
        return context;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getDeviceId() {
        // The constructor leaves deviceId empty, so a call before init reads the Android id itself
        // and caches it.
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = DeviceInfo.getAndroidId();
        }
        return deviceId;
    }
}
