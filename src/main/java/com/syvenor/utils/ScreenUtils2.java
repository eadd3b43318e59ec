package com.syvenor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.bean.LanguageConfig;
import com.syvenor.data.ApiRepository;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.abelardo.R;

/**
 * The app's grab-bag of screen, unit, build-identity and formatting helpers.
 */
public abstract class ScreenUtils2 {

    /**
     * Build channel used when the system property app.channel is not set; it is the channel the
     * startup log names.
     */
    public static final String DEFAULT_CHANNEL = "netfly";

    // ---- build identity: one setting, read under the names the callers use ----

    /**
     * The build channel (netfly, zoku, rogue or 9998). Read from the Java system property
     * app.channel, so a run can pick the channel without a rebuild.
     */
    public static String getChannel() {
        return System.getProperty("app.channel", DEFAULT_CHANNEL);
    }

    public static String getChannelCode() {
        return getChannel();
    }

    public static String getChannelName() {
        return getChannel();
    }

    public static String getBuildVariant() {
        return getChannel();
    }

    public static String getFlavor() {
        return getChannel();
    }

    public static String getFlavorName() {
        return getChannel();
    }

    public static String getBrand() {
        return getChannel();
    }

    public static String getLayoutStyle() {
        return getChannel();
    }

    /**
     * The device language as a BCP 47 tag, e.g. "en-US".
     */
    public static String getLocalLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    // ---- units ----

    private static DisplayMetrics metrics() {
        // The application's metrics carry AutoSize's adapted density; the system metrics are the
        // fallback before the application exists.
        Context context = MyApplication.getAppContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    /**
     * Converts a size of the design (dp under AutoSize's design width) to pixels.
     */
    public static int scaleSize(int size) {
        return dpToPx(size);
    }

    public static float px2sp(float px) {
        return px / metrics().scaledDensity;
    }

    public static float toSp(float px) {
        return px2sp(px);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Device kind comes from the running configuration through SettingsManager.
     */
    public static boolean isTablet(Context context) {
        SettingsManager settings = SettingsManager.getInstance();
        if (settings.context == null) {
            settings.init(context.getApplicationContext());
        }
        return settings.isTablet;
    }

    // ---- formatting ----

    /**
     * Runtime in minutes as text, e.g. "95" gives "1h 35m" and "40" gives "40m". Text that is not
     * a number gives "".
     */
    public static String formatRuntime(String runtime) {
        int minutes = parseMinutes(runtime);
        if (minutes <= 0) {
            return "";
        }
        int h = minutes / 60;
        int m = minutes % 60;
        if (h == 0) {
            return m + "m";
        }
        return m == 0 ? h + "h" : h + "h " + m + "m";
    }

    /**
     * Runtime in minutes as a label, e.g. "95" gives "95 min". Text that is not a number gives "".
     */
    public static String formatRuntimeLabel(String runtime) {
        int minutes = parseMinutes(runtime);
        return minutes <= 0 ? "" : minutes + " min";
    }

    private static int parseMinutes(String runtime) {
        if (runtime == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(runtime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Byte count in megabytes with two decimals, e.g. 1572864 gives "1.50MB" (for reports).
     */
    public static String formatSize(long bytes) {
        return String.format(Locale.US, "%.2fMB", bytes / 1024.0 / 1024.0);
    }

    /**
     * Byte count for display in the largest fitting unit, e.g. 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Epoch seconds as the device's date and time format; only the time when it is today.
     */
    public static String formatTimestamp(Context context, int seconds) {
        Date date = new Date(seconds * 1000L);
        String time = android.text.format.DateFormat.getTimeFormat(context).format(date);
        if (DeviceInfo.isSameDay(date.getTime())) {
            return time;
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " " + time;
    }

    /**
     * Milliseconds between two "yyyy-MM-dd HH:mm:ss.SSS" stamps (DeviceInfo.getUptimeTimestamp).
     */
    public static long elapsedMillis(String start, String end) {
        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        return DeviceInfo.parseDateToMillis(end, pattern) - DeviceInfo.parseDateToMillis(start, pattern);
    }

    /**
     * First whole number in the text, e.g. "VIP 365 DAYS" gives 365; 0 when there is none.
     */
    public static int extractNumber(String text) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        if (!matcher.find()) {
            return 0;
        }
        try {
            return Integer.parseInt(matcher.group());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public static int parseNumber(String text) {
        return extractNumber(text);
    }

    /**
     * The language label stored for a subtitle title: the title without its "(AI)" or "(CC)"
     * marker, e.g. "English(AI)" gives "English".
     */
    public static String toLanguageKey(String title) {
        if (title == null) {
            return null;
        }
        return title.replace("(AI)", "").replace("(CC)", "").trim();
    }

    // ---- lists ----

    /**
     * Languages from the cached language_config; the config is seeded from the asset when absent.
     */
    public static List<LanguageConfig> getLanguageConfigs() {
        String config = CmsConfigUtils.getInstance().getConfig("language_config");
        if (isEmptyConfig(config)) {
            CmsConfigUtils.getInstance().saveConfig(null);
            config = CmsConfigUtils.getInstance().getConfig("language_config");
        }
        if (isEmptyConfig(config)) {
            return new ArrayList<>();
        }
        List<LanguageConfig> list = new Gson().fromJson(config, new TypeToken<List<LanguageConfig>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static boolean isEmptyConfig(String config) {
        return config == null || config.isEmpty() || config.equals("null") || config.equals("{}");
    }

    /**
     * Speed labels for the TV speed dialog; index 2 is normal speed.
     */
    public static List<String> getSpeedOptions() {
        return new ArrayList<>(Arrays.asList("0.5x", "0.75x", "1.0x(Normal)", "1.25x", "1.5x", "2.0x"));
    }

    /**
     * Speed labels for the phone speed bar; index 2 is normal speed.
     */
    public static List<String> getSpeedList() {
        return new ArrayList<>(Arrays.asList("0.5x", "0.75x", "1.0x\nNormal", "1.25x", "1.5x", "2.0x"));
    }

    /**
     * Sorts subtitle entries by their sort text in the device language's order.
     */
    public static void sortSubtitles(List<? extends SortProvider> subtitles) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(subtitles, (a, b) -> collator.compare(
                a.getProvideSort() == null ? "" : a.getProvideSort(),
                b.getProvideSort() == null ? "" : b.getProvideSort()));
    }

    // ---- window and screens ----

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        setBackgroundAlpha(activity, alpha);
    }

    /**
     * Phone screens: no title, status and navigation bars in the page background colour.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = ContextCompat.getColor(activity, R.color.bg_color);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /**
     * Shows content as a full-width, focusable panel of the given height at the bottom of the
     * anchor's window.
     */
    public static PopupWindow showPopup(Activity activity, View content, View anchor, int height) {
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        return popup;
    }

    /**
     * Keeps playback controls (seek bars, time rows) left to right in every app language.
     */
    public static void applyViews(View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    public static void shareApp(Activity activity) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, name));
    }

    /**
     * Space used on the data partition, e.g. "12.3 GB".
     */
    public static String getUsedSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return formatFileSize(stat.getTotalBytes() - stat.getAvailableBytes());
    }

    /**
     * Size of the data partition, e.g. "64.0 GB".
     */
    public static String getTotalSpace() {
        File dataDir = Environment.getDataDirectory();
        return formatFileSize(new StatFs(dataDir.getPath()).getTotalBytes());
    }

    public static void openWifiSettings(Context context) {
        startSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * Returns whether the Bluetooth settings screen could be opened.
     */
    public static boolean openBluetoothSettings(Context context) {
        return startSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    public static void openFileManager(Context context) {
        startSettings(context, android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
    }

    public static void openSoundSettings(Context context) {
        startSettings(context, Settings.ACTION_SOUND_SETTINGS);
    }

    private static boolean startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            VideoLog.error("no activity for " + action);
            return false;
        }
    }

    // ---- requests ----

    /**
     * URL of the device-key check for a device id (the server's user/device/uuid endpoint).
     */
    public static String buildDeviceKey(String deviceId) {
        try {
            return ApiRepository.getInstance().baseUrl + "user/device/uuid?uuid=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
