/*
 * Static helpers shared by the app's screens: EPG time formatting and day grouping, RecyclerView
 * and scroll-view centring, activity launching gated by login and subscription expiry, the "my
 * list" and watch-history loaders, and server sync of device and account status. State lives
 * outside the class in PrefsManager keys such as sp_my_list, sp_check_result and sp_is_login_new,
 * which several methods read and write, and in the static retryCount used by checkConnection.
 * Network results reach the UI through sticky EventBus events or through callbacks posted to the
 * main looper. loadSeriesWithProgress, fetchVideoSources and the two history loaders block the
 * calling thread until a background task or API callback finishes, so the caller's thread matters.
 */
package com.syvenor.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvenor.MyApplication;
import com.syvenor.SplashActivity;
import com.syvenor.bean.CheckResultBean;
import com.syvenor.bean.DashboardBean;
import com.syvenor.bean.EpgGroupBean;
import com.syvenor.bean.LiveEpgBean;
import com.syvenor.bean.MyListBean;
import com.syvenor.bean.UserInfoBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.CheckConnect;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.ui.LoginActivity;
import com.syvenor.ui.NFLoginActivity;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.ui.main.SelectTagActivity;
import com.syvenor.ui.main.VideoInfoActivity;
import com.syvenor.ui.main.VideoListActivity;
import com.syvenor.ui.player.PlayerActivity;
import com.syvenor.ui.player.live.LivePlayActivity;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.LoadingDialogManager;
import com.syvenor.view.ScrollerAnimator;
import com.syvenor.view.TriangleView;

import app.api.BooleanCallback;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import binding.ItemBadgeBinding;

import http.RequestConfig;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.CategoryEmptyEvent;
import event.CheckResultEvent;
import event.LogoutEvent;
import event.SubscriptionEvent;

import org.greenrobot.eventbus.EventBus;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

/**
 * the type Common utils.
 */
public abstract class CommonUtils {

    /**
     * Shared request codes. openTagSelector compares its type argument with requestCode1004, and
     * because these fields are public and mutable, reassigning one changes that comparison.
     */
    public static int requestCode1001 = 1001;
    public static int requestCode1002 = 1002;
    public static int requestCode1003 = 1003;
    public static int requestCode1004 = 1004;
    public static int requestCode1005 = 1005;
    public static int requestCode1006 = 1006;

    /**
     * Retry counter for the connection check.
     */
    public static int retryCount = 0;

    /**
     * Format EPG time from ISO format to HH:mm (e.g., "2025-07-23T13:30:00" -> "13:30")
     * Times are in UTC, we convert to device local time
     */
    public static String formatSimpleEpgTime(String epgTime) {
        // Null or empty input gives an empty string instead of being parsed.
        if (epgTime == null || epgTime.isEmpty()) {
            return "";
        }
        // The input is read as a UTC instant and printed as hour and minute in the device zone,
        // dropping the day: a time part of 22:15 UTC on a device two hours ahead gives 00:15.
        // DateFormat.parse ignores text after the seconds field, while input that does not begin
        // in this pattern throws and falls through to the logged return of the raw string.
        try {
            // Parse the ISO format datetime as UTC and convert to local time
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            inputFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            java.util.Date date = inputFormat.parse(epgTime);
            if (date != null) {
                // Convert to HH:mm format in device's local time zone
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                return outputFormat.format(date);
            }
        } catch (Exception e) {
            VideoLog.error("formatSimpleEpgTime: " + e.getMessage());
        }
        // Reached on a parse failure or a null date, so callers see the original string rather
        // than an empty one.
        return epgTime;
    }

    /**
     * Format EPG time from ISO format (UTC) to "HH:mm a" in device local time.
     * Returns the input unchanged if it cannot be parsed.
     */
    public static String formatEpgTime(String epgTime) {
        if (epgTime == null || epgTime.isEmpty()) {
            return "";
        }
        // Same UTC-to-local conversion as formatSimpleEpgTime, but the pattern pairs a 24-hour
        // hour with the AM/PM marker, so 13:30 UTC on a UTC device prints as "13:30 PM".
        // Exceptions are swallowed without logging, and the raw input is returned.
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputFormat.parse(epgTime);
            if (date == null) {
                return epgTime;
            }
            epgTime = new SimpleDateFormat("HH:mm a", Locale.getDefault()).format(date);
        } catch (Exception e) {
        }
        return epgTime;
    }

    /**
     * Whether the given date lies within the EPG time range (both ends inclusive, UTC ISO format).
     *
     * @param startTime the start time
     * @param endTime   the end time
     * @param date      the date to check
     * @return the boolean
     */
    public static boolean isTimeInRange(String startTime, String endTime, Date date) {
        // Only startTime is null-checked. A null endTime or date throws inside the try, and the
        // method answers false after printing the trace.
        if (startTime == null || startTime.isEmpty()) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start = format.parse(startTime);
            Date end = format.parse(endTime);
            if (start != null && end != null) {
                // Both ends are inclusive: with start 10:00 and end 11:00, a date of exactly 10:00
                // or 11:00 is in range, and 11:00:01 is not.
                return !date.before(start) && !date.after(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Build the EPG day groups: two days back, yesterday, today (with the given programs), tomorrow and four more days.
     *
     * @param activity the activity
     * @param date     the reference date, now if null
     * @param epgList  today's programs
     * @return the list
     */
    public static List buildEpgGroups(Activity activity, Date date, List<LiveEpgBean> epgList) {
        // Eight groups are built in order: two days back, yesterday, today, tomorrow and four more
        // days (offsets +2 to +5). Each key is the shifted instant printed in UTC ISO form. The
        // "MMM d" labels use the default time zone, because labelFormat has no zone set.
        List<EpgGroupBean> groups = new ArrayList<>();
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat labelFormat = new SimpleDateFormat("MMM d", Locale.US);
        // A null reference date means now, so all offsets count from the current instant.
        if (date == null) {
            date = new Date();
        }

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.setTime(date);
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        Date twoDaysAgoDate = twoDaysAgo.getTime();
        groups.add(new EpgGroupBean(isoFormat.format(twoDaysAgoDate), labelFormat.format(twoDaysAgoDate), new ArrayList<>()));

        String yesterdayLabel = activity.getString(R.string.yesterday);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(date);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        groups.add(new EpgGroupBean(isoFormat.format(yesterday.getTime()), yesterdayLabel, new ArrayList<>()));

        // Only today's group carries programs. Its key is the start time of the first program, not
        // a computed date, so epgList must hold at least one element or get(0) throws.
        groups.add(new EpgGroupBean(epgList.get(0).getStartTime(), activity.getString(R.string.today), epgList));

        // Five iterations. i = 0 builds tomorrow with its localized label; i = 1..4 add i + 1
        // days, giving offsets +2, +3, +4 and +5 with date labels.
        for (int i = 0; i < 5; i++) {
            EpgGroupBean group;
            if (i == 0) {
                String tomorrowLabel = activity.getString(R.string.tomorrow);
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTime(date);
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                group = new EpgGroupBean(isoFormat.format(tomorrow.getTime()), tomorrowLabel, new ArrayList<>());
            } else {
                Calendar day = Calendar.getInstance();
                day.setTime(date);
                day.add(Calendar.DAY_OF_YEAR, i + 1);
                Date dayDate = day.getTime();
                String label = labelFormat.format(dayDate);
                group = new EpgGroupBean(isoFormat.format(dayDate), label, new ArrayList<>());
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * 滚动 RecyclerView，使某个 item 居中显示/Scroll the RecyclerView so that a Item is centered
     *
     * @param context       the context
     * @param recyclerView  the recyclerView
     * @param targetPosition the target position
     */
    public static void scrollToPositionCentered(Context context, RecyclerView recyclerView, int targetPosition) {
        // findViewByPosition returns only views that are currently laid out, so an off-screen
        // position gives null and nothing scrolls. A RecyclerView without a layout manager throws
        // from requireNonNull.
        View child = Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(targetPosition);//获取目标View
        if (child != null) {
            int[] location = new int[2];
            child.getLocationOnScreen(location);//获取目标View屏幕坐标
            int screenHeight = (int) ScreenUtils2.getScreenHeight(context);//获取屏幕高度
            // This is the distance from the screen's vertical middle to the child's middle. With a
            // 1080-pixel screen and a child at top 700 with height 200, dy = 700 - 540 + 100 =
            // 260, which scrolls the child's centre to 540. The centre used is the screen's, not
            // the RecyclerView's.
            int dy = location[1] - (screenHeight / 2) + (child.getHeight() / 2);//中心偏移量
            recyclerView.smoothScrollBy(0, dy);//平滑滚动
        }
    }


    /**
     * Extract title.
     *
     * @param options the options
     * @return the list
     */
    public static List<String> extractTitles(List<CmsTags> options) {
        // One title per tag, in list order; a null list throws.
        List<String> titles = new ArrayList<>();
        for (CmsTags option : options) {
            titles.add(option.getTitle());
        }
        return titles;
    }

    /**
     * Scroll to view centered.
     *
     * @param context   the context
     * @param recyclerView the recycler view
     * @param targetView the target view
     */
    public static void scrollToViewCentered(Context context, RecyclerView recyclerView, View targetView) {
        // A null target is ignored. The offset is worked out as in scrollToPositionCentered,
        // relative to the screen's middle, but the scroll runs for 500 ms with the default
        // interpolator (the null argument).
        if (targetView != null) {
            // 获取目标视图的屏幕坐标
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            // 获取屏幕高度
            int screenHeight = (int) ScreenUtils2.getScreenHeight(context);

            // 计算需要滚动的偏移量
            int dy = location[1] - (screenHeight / 2) + (targetView.getHeight() / 2);

            // 使用慢速滚动
            recyclerView.smoothScrollBy(0, dy, null, 500); // 500ms 滚动时间
        }
    }

    /**
     * Extract region labels.
     *
     * @param options the options
     * @return the list
     */
    public static List<String> extractRegionLabels(List<VideoCategory.RegionDTO> options) {
        // Same one-to-one mapping as extractTitles, taking each region's label in order.
        List<String> labels = new ArrayList<>();
        for (VideoCategory.RegionDTO option : options) {
            labels.add(option.getLabel());
        }
        return labels;
    }

    /**
     * Extract network logos.
     *
     * @param options the options
     * @return the list
     */
    public static List<String> extractNetworkLogos(List<VideoCategory.NetworkDTO> options) {
        // Collects each network's logo, not its label, in list order.
        List<String> labels = new ArrayList<>();
        for (VideoCategory.NetworkDTO option : options) {
            labels.add(option.getLogo());
        }
        return labels;
    }

    /**
     * 平滑吸附到指定item/smoothly scroll to a Item
     *
     * @param recyclerView  the recyclerView
     * @param targetPosition the target position
     */
    public static void smoothSnapToPosition(RecyclerView recyclerView, int targetPosition) {
        // 获取RecyclerView的LayoutManager
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Only LinearLayoutManager and its subclasses, GridLayoutManager among them, are handled;
        // any other manager leaves the list where it is.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return; // 如果不是LinearLayoutManager，退出方法
        }

        // 创建平滑滚动器
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int getVerticalSnapPreference() {
                // This preference is returned, but the calculateDtToFit override below ignores its
                // snapPreference argument, so this scroller centres its target instead of aligning
                // it to the start.
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This gives 10 ms per inch of travel, since 10 divided by dots per inch is
                // milliseconds per pixel. That is quicker than LinearSmoothScroller's default of
                // 25 ms per inch.
                return 10f / displayMetrics.densityDpi;
            }

            // The returned offset moves the view's centre onto the box's centre: a box of 0..1000
            // and a view at 700..900 give 500 - 800 = -300, shifting the view to 400..600.
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // 计算目标位置在RecyclerView中间的偏移量
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };

        // 设置目标位置
        smoothScroller.setTargetPosition(targetPosition);

        // 开始滚动
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Restart app activity.
     */
    public static void restartApp() {
        // 清空 Activity 栈
        ActivityTracker.getInstance().activities.clear();

        // The tracked activity list has already been emptied. An application context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, and CLEAR_TASK drops whatever task remains,
        // so the splash screen starts a fresh stack.
        Intent intent = new Intent(MyApplication.getAppContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        MyApplication.getAppContext().startActivity(intent);

        // The restart intent is handed to the system, and ProcessRestartTracker.clearLastProcessId
        // runs, before killProcess ends the current process; System.exit(1) follows it.
        ProcessRestartTracker.clearLastProcessId();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Show error toast.
     *
     * @param context the context
     * @param message the message
     */
    public static void showErrorToast(Context context, String message) {
        // Toast.getView can return null for plain text toasts on newer Android versions. In that
        // case the styling is skipped and the toast shows with the system look.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        View view = toast.getView();
        TextView tv = null;
        if (view != null) {
            tv = view.findViewById(android.R.id.message);
        }
        if (tv != null) {
            // Red bold text at size 32; setTextSize with a single argument uses scaled pixels.
            tv.setTextColor(Color.RED);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setTextSize(32);
        }
        toast.show();
    }

    /**
     * Create a QR code bitmap.
     *
     * @param content the content
     * @param width   the width
     * @param height  the height
     * @return the bitmap, or null if encoding fails
     */
    public static Bitmap createQrBitmap(String content, int width, int height) {
        // Encodes content into a BitMatrix of exactly width x height and copies it pixel by pixel
        // into an RGB_565 bitmap: set modules black, the rest white. A 300x300 code costs 90,000
        // setPixel calls. A WriterException is printed and null is returned, so callers must
        // handle a null bitmap.
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the saved audio language as a language code.
     *
     * @return the audio language
     */
    public static String getAudioLanguage() {
        // Reads the stored language name. Absent, empty or "original" in any case maps to
        // "original", "Others" maps to "other", and any other name goes through
        // LanguageUtils.getAudioCode.
        String language = PrefsManager.getInstance().getString("flutter.spAudioLanguage", null);
        if (language == null || language.isEmpty() || language.equalsIgnoreCase("original")) {
            return "original";
        }
        if (language.equalsIgnoreCase("Others")) {
            return "other";
        }
        return LanguageUtils.getInstance().getAudioCode(language);
    }

    /**
     * Build image url string.
     *
     * @param path the path
     * @return the string
     */
    public static String buildImageUrl(String path) {
        // Null or empty input yields an empty string.
        if (path == null || path.isEmpty()) return "";
        // In full URLs every w500 or w780 segment is rewritten to original, wherever it appears in
        // the string. replaceAll treats the patterns as regular expressions, but these two contain
        // no special characters.
        if (path.startsWith("http")) {
            return path.replaceAll("w500", "original").replaceAll("w780", "original");
        } else if (path.startsWith("/")) {
            if (ScreenUtils2.getChannel().equals("netfly")) {
                return "https://image.tmdb.org/t/p/original" + path;
            } else {
                return "https://image.tmdb.org/t/p/w342" + path;
            }
        }
        return path;
    }

    /**
     * Post scroll to view.
     *
     * @param scrollView the scroll view
     * @param view       the view
     */
    public static void postScrollToView(final NestedScrollView scrollView, final View view) {
        if (view == null || scrollView == null) return;
        // The centring runs later on the scroll view's UI queue rather than inside the caller;
        // both null arguments are ignored.
        scrollView.post(() -> smoothScrollToView(scrollView, view));
    }

    /**
     * 在后台线程加载继续观看列表，并同步等待结果
     */
    public static List loadLiveHistoryAsync(Context context) {
        // Runs loadContinueWatching on a one-off executor while the caller's thread waits on
        // future.get. Any failure, interruption included, yields an empty list, and the finally
        // block shuts the executor down on every path.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<List> future = executorService.submit(() -> loadContinueWatching(context));

        try {
            return future.get();
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            executorService.shutdown();
        }
    }

    /**
     * 在后台线程加载直播历史列表，并同步等待结果
     */
    public static List loadLiveHistorySync(Context context) {
        // Same blocking pattern, but it runs loadLiveHistorySorted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List> future = executor.submit(() -> loadLiveHistorySorted(context));

        try {
            return future.get();  // 同步等待结果
        } catch (Exception e) {
            return new ArrayList<>();  // 出错返回空列表
        } finally {
            executor.shutdown();  // 关闭线程池
        }
    }

    /**
     * 加载并排序直播历史列表
     */
    public static List loadLiveHistorySorted(Context context) {
        // The repository's list is sorted in place, newest updateDate first. Null or empty gives a
        // fresh empty list.
        List<LiveHistory> list = PlayRecordRepository.getInstance(context).getHistories();

        // 如果为空，直接返回空列表
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }

        // 排序逻辑，按 getUpdateDate 降序
        Collections.sort(list, (o1, o2) -> o2.getUpdateDate().compareTo(o1.getUpdateDate()));

        return list;
    }

    /**
     * Bind tag list.
     *
     * @param context   the context
     * @param tving_tag the tving tag
     * @param about_tag the about tag
     * @param options   the options
     */
    public static void bindTagList(Activity context, TextView tving_tag, ImageView about_tag, List<String> options) {
        // Passes needUpperCase as true, which selects the truncated form for more than five tags;
        // see bindTagText.
        bindTagText(context, tving_tag, about_tag, options, true);
    }

    /**
     * Create login intent intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createLoginIntent(Activity context) {
        Intent intent;
        // The netfly and rogue channels, compared ignoring case, get NFLoginActivity; every other
        // channel gets LoginActivity.
        if (ScreenUtils2.getChannel().equalsIgnoreCase("netfly") || ScreenUtils2.getChannel().equalsIgnoreCase("rogue")) {
            intent = new Intent(context, NFLoginActivity.class);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }
        return intent;
    }

    /**
     * Localize title.
     *
     * @param context the context
     * @param title   the title
     * @return the string
     */
    public static String localizeTitle(Context context, String title) {
        if (title == null) return "";

        String keyword = null;
        // Titles are lower-cased with Locale.ROOT, so device locale rules such as the Turkish
        // dotless i cannot change the keys. Apart from case, matches must be exact, including the
        // en dash in "2–6".
        switch (title.toLowerCase(Locale.ROOT)) {
            case "top 10 movies in the today":
                keyword = context.getString(R.string.top_10_movie_in_today);
                break;
            case "top 10 tv in the today":
                keyword = context.getString(R.string.top_10_tv_in_today);
                break;
            case "suitable for babies aged 2–6":
                keyword = context.getString(R.string.suit_for_2);
                break;
            case "children aged 7 and above":
                keyword = context.getString(R.string.suit_for_7);
                break;
            case "all region":
                keyword = context.getString(R.string.All_region);
                break;
            case "all networks":
            case "all network":
                keyword = context.getString(R.string.All_Network);
                break;
            case "newly added":
                keyword = context.getString(R.string.Newly_added);
                break;
            case "all year":
            case "all years":
                keyword = context.getString(R.string.All_years);
                break;
            case "release date":
                keyword = context.getString(R.string.Release_date);
                break;
            case "top rated":
                keyword = context.getString(R.string.Top_rated);
                break;
            case "new on today":
                keyword = context.getString(R.string.new_on_today);
                break;
        }

        // Unmatched titles come back unchanged, keeping their original casing.
        return keyword != null ? keyword : title;
    }

    /**
     * 关闭控件获取焦点/Disable control focus
     *
     * @param view the view
     */
    public static void disableFocus(View view) {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

    /**
     * Touch feedback for touch devices: the theme's selectable-item ripple drawn over the view.
     *
     * @param view the view
     */
    public static void applySelectorStyle(View view) {
        // View.setForeground exists on plain views only from API 23, so older devices get no
        // ripple.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        android.util.TypedValue value = new android.util.TypedValue();
        // resolveAttribute with resolveRefs true leaves the drawable's id in value.resourceId. If
        // the theme lacks the attribute, nothing is set.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setForeground(ContextCompat.getDrawable(view.getContext(), value.resourceId));
        }
    }

    /**
     * Push type "2": the account's entitlement changed on the server, so it is synced again.
     *
     * @param context the context
     */
    public static void handlePushAction(Context context) {
        // Delegates to syncUserCheck, which refreshes sp_check_result and posts a
        // CheckResultEvent.
        syncUserCheck(context);
    }

    /**
     * Bind tag text.
     *
     * @param context      the context
     * @param tving_tag    the tving tag
     * @param about_tag    the about tag
     * @param options      the options
     * @param needUpperCase the need upper case
     */
    public static void bindTagText(Activity context, TextView tving_tag, ImageView about_tag, List<String> options, boolean needUpperCase) {
        // A null or empty list hides both the text and its icon.
        if (options == null || options.isEmpty()) {
            tving_tag.setVisibility(View.GONE);
            about_tag.setVisibility(View.GONE);
            return;
        }
        // With needUpperCase and more than five options, the result is the first four, upper-cased
        // and joined with two spaces, plus the localized "others" word: six tags a..f give "A  B
        // C  D  " followed by that word. Five or fewer are joined in full. Without the flag the
        // full list is still upper-cased and gains two leading spaces.
        String text = needUpperCase ?
                (options.size() > 5 ?
                        CollectionUtils.join(options.subList(0, 4), "  ").toUpperCase() + "  " + context.getString(R.string.others) :
                        CollectionUtils.join(options, "  ").toUpperCase()) :
                "  " + CollectionUtils.join(options, "  ").toUpperCase();
        tving_tag.setText(text);
        about_tag.setVisibility(View.VISIBLE);
        tving_tag.setVisibility(View.VISIBLE);
    }

    /**
     * Gets my list.
     *
     * @return the my list
     */
    public static List getMyList() {
        // Returns whatever PrefsManager stores under sp_my_list. The other my-list methods here
        // treat a null result as an empty list.
        return PrefsManager.getInstance().getList("sp_my_list", MyListBean.class);
    }

    /**
     * Set nav icon.
     *
     * @param navImg    the nav img
     * @param navSelect the nav select
     */
    public static void setNavIcon(ImageView navImg, String navSelect) {
        // A switch on a String throws on null, so navSelect must be non-null. Unknown keys leave
        // the current image in place.
        switch (navSelect) {
            case "home":
                navImg.setImageResource(R.mipmap.main_home_select);
                break;
            case "search":
                navImg.setImageResource(R.mipmap.main_search_select);
                break;
            case "my_list":
                navImg.setImageResource(R.mipmap.main_mylist_select);
                break;
            case "history":
                navImg.setImageResource(R.mipmap.main_history_select);
                break;
            case "cloud":
                navImg.setImageResource(R.mipmap.main_cloud_select);
                break;
            case "subscription":
                navImg.setImageResource(R.mipmap.main_subscrition_select);
                break;
            case "help":
                navImg.setImageResource(R.mipmap.main_help_select);
                break;
            case "setting":
                navImg.setImageResource(R.mipmap.main_setting_select);
                break;
        }
    }

    /**
     * Extract label.
     *
     * @param options the options
     * @return the list
     */
    public static List<String> extractOrderLabels(List<VideoCategory.OrderDTO> options) {
        // One label per sort option, in list order.
        List<String> labels = new ArrayList<>();
        for (VideoCategory.OrderDTO option : options) {
            labels.add(option.getLabel());
        }
        return labels;
    }

    /**
     * Extract value.
     *
     * @param options the options
     * @return the list
     */
    public static List<String> extractYearValues(List<VideoCategory.YearDTO> options) {
        // Collects each year option's value rather than its label, in list order.
        List<String> values = new ArrayList<>();
        for (VideoCategory.YearDTO option : options) {
            values.add(option.getValue());
        }
        return values;
    }

    /**
     * Sets scroll decelerate.
     *
     * @param recyclerView the recycler view
     * @param time         the time
     */
    public static void setScrollDecelerate(RecyclerView recyclerView, int time) {
        // Null views are ignored.
        if(recyclerView==null) return;
        try {
            // Reaches into RecyclerView's private mViewFlinger and its mOverScroller by field
            // name, and replaces that scroller with a ScrollerAnimator using a
            // DecelerateInterpolator and the given duration. If either field or class is not
            // found, the exception is printed and the list keeps its existing scroller.
            Field mViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlingerField.setAccessible(true);
            Field mOverScrollerField = Class.forName("androidx.recyclerview.widget.RecyclerView$ViewFlinger").getDeclaredField("mOverScroller");
            mOverScrollerField.setAccessible(true);
            ScrollerAnimator animator = new ScrollerAnimator(recyclerView.getContext(), new DecelerateInterpolator());
            animator.setScrollDuration(time);
            // The flinger instance is read from this RecyclerView, so only this list is affected.
            // Each call installs a newly built animator.
            mOverScrollerField.set(mViewFlingerField.get(recyclerView), animator);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply the slower decelerating scroller to a ViewPager2 whenever it starts settling.
     *
     * @param viewPager the view pager
     * @param time      the time
     */
    public static void setPagerScrollDecelerate(ViewPager2 viewPager, int time) {
        try {
            // ViewPager2 keeps its pages in a private RecyclerView field, fetched here by name.
            // Failing to find it only prints the trace.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView view, int newState) {
                        super.onScrollStateChanged(view, newState);
                        // Each time the pager starts settling, a fresh decelerating scroller with
                        // the captured duration is installed. Every call of this method adds
                        // another listener, so it should be made once per pager.
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            CommonUtils.setScrollDecelerate(recyclerView, time);
                        }
                    }
                });
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast（子线程也可用）
     */
    public static void showToastOnMain(Context context, String message) {
        // Posting to the main looper lets callers on any thread show the toast, which gets
        // showErrorToast's red styling.
        new Handler(Looper.getMainLooper()).post(() -> showErrorToast(context, message));
    }

    /**
     * Remove my list item.
     *
     * @param id the id
     */
    public static void removeMyListItem(int id) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        List<MyListBean> myList = prefsManager.getList("sp_my_list", MyListBean.class);
        // When nothing is stored there is nothing to remove, and no event is posted.
        if (myList == null) return;

        // Keeps every item whose id differs, so all duplicates of the id are removed together.
        myList = Stream.of(myList)
                .filter(item -> !(item.getId() == id))
                .toList();
        prefsManager.putList("sp_my_list", myList);
        // The event is sticky and posted after saving, so subscribers that register later still
        // receive it.
        EventBus.getDefault().postSticky(new CategoryEmptyEvent());
    }

    /**
     * Partition array list.
     *
     * @param originList the origin list
     * @param pageSize   the page size
     * @return the array list
     */
    public static ArrayList partition(List<?> originList, int... pageSize) {
        // Splits the list into consecutive sublists, each copied into a new ArrayList; the
        // optional page size defaults to 10. With 25 items and size 10, the result is three lists
        // of 10, 10 and 5 items.
        if (originList == null || originList.isEmpty()) {
            return new ArrayList<>();
        }
        int pSize = pageSize.length > 0 ? pageSize[0] : 10;
        int start = 0;
        ArrayList list = new ArrayList();
        while (start < originList.size()) {
            int end = Math.min(start + pSize, originList.size());
            list.add(new ArrayList(originList.subList(start, end)));
            start += pSize;
        }
        return list;
    }

    /**
     * Sets year text.
     *
     * @param tv_year the year view
     * @param year    the year
     */
    public static void setYearText(TextView tv_year, String year) {
        // Keeps the first four characters, so a ten-character value keeps only its leading four. A
        // null value, or one shorter than four, clears the text.
        if (year != null && year.length() >= 4) {
            year = year.substring(0, 4);
        } else {
            year = "";
        }
        tv_year.setText(year);
    }

    /**
     * Sets rating text.
     *
     * @param tv_rate the rating view
     * @param rate    the content rating
     * @param type    the type
     */
    public static void setRatingText(TextView tv_rate, String rate, int type) {
        // A missing rating falls back to "PG" when type is 2 and to "TV-PG" for any other type.
        if (rate == null || rate.isEmpty()) {
            rate = (type == 2) ? "PG" : "TV-PG";
        }
        tv_rate.setText(rate);
    }

    /**
     * Build device query string.
     *
     * @return the string
     */
    public static String buildDeviceQuery() {
        // Joins brand and model with an underscore, adds the channel and the current epoch
        // milliseconds in query form, and returns what EncryptUtils.encrypt makes of it. The
        // timestamp makes each call's plain text differ.
        String device = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
        String channel = ScreenUtils2.getChannel();
        long timestamp = System.currentTimeMillis();
        String raw_str = "device=" + device + "&channel=" + channel + "&time=" + timestamp;
        return com.syvenor.utils.EncryptUtils.encrypt(raw_str);
    }

    /**
     * Bind badge.
     *
     * @param mBinding the m binding
     * @param status   the status
     */
    public static void bindBadge(ItemBadgeBinding mBinding, String status) {
        // The zoku channel hides the whole badge layout. bindBadgeText repeats the check for
        // callers that bind the parts directly.
        if (ScreenUtils2.getChannel().equals("zoku")) {
            mBinding.getRoot().setVisibility(View.GONE);
            return;
        }
        bindBadgeText(mBinding.badgeGroup, mBinding.badgeText, mBinding.badgeArrow, status);
    }

    /**
     * Bind badge text.
     *
     * @param badgeGroup      the badge group
     * @param mBadgeTextView  the m badge text view
     * @param mBadgeTrapezoid the m badge trapezoid
     * @param badgeTextValue  the badge text value
     */
    public static void bindBadgeText(ViewGroup badgeGroup, TextView mBadgeTextView, TriangleView mBadgeTrapezoid, String badgeTextValue) {
        if (ScreenUtils2.getChannel().equals("zoku")) {
            badgeGroup.setVisibility(View.GONE);
            return;
        }
        // A null or empty status hides both the triangle and its group.
        if (badgeTextValue == null || badgeTextValue.isEmpty()) {
            mBadgeTrapezoid.setVisibility(View.GONE);
            badgeGroup.setVisibility(View.GONE);
        } else {
            // For the Arabic locale the triangle is mirrored horizontally with scaleX -1 to match
            // right-to-left layout.
            if (AppContextHolder.getInstance().getLocale().equals("ar")) {
                mBadgeTrapezoid.setScaleX(-1);
            }
            badgeGroup.setVisibility(View.VISIBLE);
            mBadgeTrapezoid.setVisibility(View.VISIBLE);
            mBadgeTextView.setText(badgeTextValue);
        }
    }

    /**
     * Gets dashboard items.
     *
     * @param context the context
     * @return the dashboard items
     */
    public static List getDashboardItems(Context context) {
        // Four tiles in a fixed order: live TV, movies, series and kids, each with its label, icon
        // and background.
        List<DashboardBean> dashboardItems = new ArrayList<>();
        dashboardItems.add(new DashboardBean(context.getString(R.string.live_tv), 6, R.mipmap.dash_live_tv, R.drawable.bg_dashboard_live, 0, 0L));
        dashboardItems.add(new DashboardBean(context.getString(R.string.search_movie), 2, R.mipmap.dash_movie, R.drawable.bg_dashboard_movie, 0, 0L));
        dashboardItems.add(new DashboardBean(context.getString(R.string.series), 3, R.mipmap.dash_series, R.drawable.bg_dashboard_series, 0, 0L));
        dashboardItems.add(new DashboardBean(context.getString(R.string.kids), 5, R.mipmap.dash_kids, R.drawable.bg_dashboard_kid, 0, 0L));
        return dashboardItems;
    }

    /**
     * Gets subtitle size options (text size to label).
     *
     * @param activity the activity
     * @return the map
     */
    public static Map<Integer, String> getSubtitleSizeMap(Activity activity) {
        // LinkedHashMap keeps insertion order, so anything built from this map lists small, medium
        // and large in that order.
        Map<Integer, String> sizeMap = new LinkedHashMap<>();
        sizeMap.put(43, activity.getString(R.string.small));
        sizeMap.put(48, activity.getString(R.string.medium));
        sizeMap.put(53, activity.getString(R.string.large));
        return sizeMap;
    }

    /**
     * Gets aspect ratio options.
     *
     * @param activity the activity
     * @return the map
     */
    public static Map<Integer, String> getAspectRatioMap(Activity activity) {
        // Also insertion-ordered, so the options keep the order in which they are put here.
        Map<Integer, String> ratioMap = new LinkedHashMap<>();
        ratioMap.put(0, activity.getString(R.string.original));
        ratioMap.put(1, "16 : 9");
        ratioMap.put(2, "4 : 3");
        ratioMap.put(4, activity.getString(R.string.full));
        return ratioMap;
    }

    /**
     * Make the activity window full screen, set the status bar color and report the page.
     *
     * @param activity the activity
     * @param pageName the page name, the activity's class name if null
     */
    public static void setupFullScreenWindow(Activity activity, String pageName) {
        // requestWindowFeature must come before the activity's content is set, so this method has
        // to run before setContentView.
        Window window = activity.getWindow();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // TV devices keep the screen on; other devices clear the flag.
        if (SettingsManager.getInstance().isTv) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        int uiFlags;
        // The light-status-bar flag exists only from API 23, so older versions use the same set
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uiFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        // Clearing translucent status and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.bg_color));
        // The screen view is reported under pageName, or under the activity's simple class name
        // when pageName is null.
        AnalyticsReporter.logScreenView(pageName == null ? activity.getClass().getSimpleName() : pageName);
    }

    /**
     * Mask an id: drop "tt" and replace all but the first and last two characters with '*'.
     *
     * @param id the id
     * @return the masked string
     */
    public static String maskId(String id) {
        if (id == null) {
            return "";
        }
        // Every "tt" is removed, not only a leading one. The regex then matches word characters
        // that have at least two word characters before and after, so "tt1234567" becomes
        // "1234567" and then "12***67". Runs of four characters or fewer stay unmasked, and each
        // run between non-word characters is handled separately.
        String value = id.replace("tt", "");
        Matcher matcher = Pattern.compile("(?<=\\w{2})\\w+(?=\\w{2})").matcher(value);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // Each match is replaced by as many asterisks as characters it covers.
            // appendReplacement treats $ and backslash specially, but asterisks are taken
            // literally.
            matcher.appendReplacement(buffer, StringUtils.repeat("*", matcher.group().length()));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Set up a blur view on the given target.
     *
     * @param activity the activity
     * @param target   the blur target
     * @param blurView the blur view
     */
    public static void setupBlurView(Activity activity, BlurTarget target, BlurView blurView) {
        // The window's background is passed as the frame clear drawable, and the blur radius is
        // fixed at 10.
        Drawable windowBackground = activity.getWindow().getDecorView().getBackground();
        blurView.setupWith(target).setBlurRadius(10f).setFrameClearDrawable(windowBackground);
    }

    /**
     * Show loading dialog.
     *
     * @param context the context
     * @param msg     the msg
     */
    public static void showLoadingDialog(Context context, String msg) {
        // Delegates to LoadingDialogManager's UI-thread variant, so callers need not be on the
        // main thread.
        LoadingDialogManager.getInstance().showLoadingOnUiThread(context, msg);
    }

    /**
     * Sets language hint.
     *
     * @param etSearch the et search
     */
    public static void setLanguageHint(TextView etSearch) {
        // Writes a fixed list of language codes as the view's text, not as its hint.
        etSearch.setText("EN  ES  FR  ARB  PT");
    }

    /**
     * Detect language code string.
     *
     * @param language the language
     * @return the string
     */
    public static String detectLanguageCode(String language) {
        // Checks run in this order and the first name found wins. Text containing none of them
        // gives "en", and a null language throws.
        if (language.contains("English")) {
            return "en";
        } else if (language.contains("Português")) {
            return "pt";
        } else if (language.contains("Español")) {
            return "es";
        } else if (language.contains("العربية")) {
            return "ar";
        } else if (language.contains("Français")) {
            return "fr";
        } else if (language.contains("Türkçe")) {
            return "tr";
        }
        return "en";
    }

    /**
     * Animate scale.
     *
     * @param view       the view
     * @param targetSale the target sale
     */
    public static void animateScale(View view, float targetSale) {
        // Scales both axes to the target over 150 ms. Starting a new animation on the same
        // properties replaces one that is running, so repeated focus changes can call this freely.
        view.animate()
                .scaleX(targetSale)
                .scaleY(targetSale)
                .setDuration(150)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public static void postAnimateScale(View view, float targetSale) {
        // Posting defers the animation until the view's queued work, such as a pending layout, has
        // run.
        view.post(() -> animateScale(view,targetSale));
    }

    /**
     * Reset scale.
     *
     * @param view the view
     */
    public static void resetScale(View view) {
        // Returns the view to scale 1 with the same duration and interpolator as animateScale.
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public static void postResetScale(View view) {
        // Posted counterpart of resetScale, deferred in the same way as postAnimateScale.
        view.post(() -> resetScale(view));
    }

    /**
     * Is next key boolean.
     *
     * @param keyCode the key code
     * @return the boolean
     */
    public static boolean isNextKey(int keyCode) {
        // Under the Arabic locale the layout runs right to left, so D-pad left means next;
        // otherwise D-pad right does.
        if (AppContextHolder.getInstance().getLocale().equals("ar")) {
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        }
    }

    /**
     * Is previous key boolean.
     *
     * @param keyCode the key code
     * @return the boolean
     */
    public static boolean isPreviousKey(int keyCode) {
        // Mirror image of isNextKey: right means previous under Arabic, left otherwise.
        if (AppContextHolder.getInstance().getLocale().equals("ar")) {
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        }
    }

    /**
     * Gets avatar resource.
     *
     * @return the avatar resource
     */
    public static int getAvatarResource() {
        // 1. 获取设备ID
        String deviceId = AppContextHolder.getInstance().getDeviceId();

        // 2. 计算哈希值并映射到1-14范围
        int hash = Math.abs(deviceId.hashCode()); // 使用绝对值避免负数
        // Maps the device id's hash to 1..14: a hash of 30 gives 30 % 14 = 2, so index 3. Math.abs
        // leaves Integer.MIN_VALUE negative, so that hash gives a negative remainder and reaches
        // the default branch. The device id must be non-null.
        int avatarIndex = (hash % 14) + 1; // 映射到1-14范围

        // 3. 根据索引获取对应的图片资源（14个编号，登录与未登录各一套）
        boolean loggedIn = isLoggedIn();
        // Each index has a logged-in and a logged-out image. The default branch only covers
        // indexes outside 1..14.
        switch (avatarIndex) {
            case 1:
                return loggedIn ? R.mipmap.avatar_1 : R.mipmap.avatar_no_1;
            case 2:
                return loggedIn ? R.mipmap.avatar_2 : R.mipmap.avatar_no_2;
            case 3:
                return loggedIn ? R.mipmap.avatar_3 : R.mipmap.avatar_no_3;
            case 4:
                return loggedIn ? R.mipmap.avatar_4 : R.mipmap.avatar_no_4;
            case 5:
                return loggedIn ? R.mipmap.avatar_5 : R.mipmap.avatar_no_5;
            case 6:
                return loggedIn ? R.mipmap.avatar_6 : R.mipmap.avatar_no_6;
            case 7:
                return loggedIn ? R.mipmap.avatar_7 : R.mipmap.avatar_no_7;
            case 8:
                return loggedIn ? R.mipmap.avatar_8 : R.mipmap.avatar_no_8;
            case 9:
                return loggedIn ? R.mipmap.avatar_9 : R.mipmap.avatar_no_9;
            case 10:
                return loggedIn ? R.mipmap.avatar_10 : R.mipmap.avatar_no_10;
            case 11:
                return loggedIn ? R.mipmap.avatar_11 : R.mipmap.avatar_no_11;
            case 12:
                return loggedIn ? R.mipmap.avatar_12 : R.mipmap.avatar_no_12;
            case 13:
                return loggedIn ? R.mipmap.avatar_13 : R.mipmap.avatar_no_13;
            case 14:
                return loggedIn ? R.mipmap.avatar_14 : R.mipmap.avatar_no_14;
            default:
                return loggedIn ? R.mipmap.avatar_1 : R.mipmap.avatar_no_1;
        }
    }

    /**
     * 平滑滚动到指定视图
     */
    private static void smoothScrollToView(NestedScrollView scrollView, View targetView) {
        // 获取目标视图在屏幕中的位置
        int[] scrollViewLocation = new int[2];
        // Both positions are read on screen. Their difference plus the current scrollY gives the
        // target's top in content coordinates: a scroll view at y 100, a target at y 900 and
        // scrollY 200 give 1000.
        scrollView.getLocationOnScreen(scrollViewLocation);

        int[] targetViewLocation = new int[2];
        targetView.getLocationOnScreen(targetViewLocation);

        // 计算目标视图在ScrollView内容中的位置
        int targetY = targetViewLocation[1] - scrollViewLocation[1] + scrollView.getScrollY();

        // 计算目标视图相对于当前可视区域中心的偏移量
        int scrollViewHeight = scrollView.getHeight();
        int targetViewHeight = targetView.getHeight();
        // Centres the target: with a scroll view 800 high and a target 100 high, 1000 - 400 + 50 =
        // 650. The next step clamps the result to 0 .. child height minus view height, so a
        // 2000-high child allows at most 1200. The scroll view must have a first child.
        int offset = targetY - (scrollViewHeight / 2) + (targetViewHeight / 2);

        // 确保滚动位置不超出范围
        offset = Math.max(0, Math.min(offset, scrollView.getChildAt(0).getHeight() - scrollViewHeight));

        // 创建平滑滚动动画
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), offset);
        // ObjectAnimator drives the scrollY property through setScrollY, from the current position
        // to the clamped offset, over 300 ms with deceleration.
        animator.setDuration(300); // 动画持续时间
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Whether the active network has internet capability (true when no active network is reported).
     *
     * @return the boolean
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network.
        if (connectivityManager == null) return false;

        // Below API 23 the capability API is not used, and the method reports a network as
        // available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) return true;

            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork);
            // Needs a capabilities object that declares internet access; a missing capabilities
            // object counts as unavailable.
            return networkCapabilities != null &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            return true;
        }
    }

    /**
     * Load series with progress list.
     *
     * @param seriesId     the series id
     * @param videoId      the video id, or null
     * @param seasonNumber the season number, or null
     * @return the list
     */
    public static List loadSeriesWithProgress(int seriesId, Integer videoId, Integer seasonNumber) {
        // The latch turns the asynchronous API call into a blocking one. The caller's thread waits
        // on await until a callback counts down, and the AtomicReference carries the result across
        // threads.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<List> newList = new AtomicReference<>();
        ApiRepository.getInstance().getEpisodeBySeason(seriesId, videoId, seasonNumber, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (data != null && data.getData() != null) {
                    try {
                        // The payload is serialized back to JSON and parsed as a list of
                        // SeriesBean, so its shape must match that class. Any exception in this
                        // block sets the result to null.
                        List episodes = new Gson().fromJson(new Gson().toJson(data.getData()),
                                new TypeToken<List<SeriesBean>>() {
                                }.getType());
                        // Local play records for this series supply progress. An episode whose
                        // videoId and seriesId match a record gets currentDuration from the
                        // record's playTime and runtime from its totalTime, replacing the server's
                        // runtime. Only the first matching record is used.
                        List<RecordEntity> localRecords = PlayRecordRepository.getInstance(MyApplication.getAppContext()).findRecords(seriesId, "");
                        if (localRecords != null && !localRecords.isEmpty()) {
                            for (int i = 0; i < episodes.size(); i++) {
                                int finalI = i;
                                RecordEntity record = Stream.of(localRecords)
                                        .filter(item -> Objects.equals(item.getVideoId(), ((SeriesBean) episodes.get(finalI)).getVideoId())
                                                && Objects.equals(item.getSeriesId(), seriesId))
                                        .findFirst()
                                        .orElse(null);
                                if (record != null) {
                                    ((SeriesBean) episodes.get(i)).setCurrentDuration(record.getPlayTime());
                                    ((SeriesBean) episodes.get(i)).setRuntime(record.getTotalTime());
                                }
                            }
                        }
                        newList.set(episodes);
                    } catch (Exception e) {
                        newList.set(null);
                    }
                    // Each branch sets the result and then counts down once, which releases the
                    // waiting caller.
                    latch.countDown();
                } else {
                    newList.set(null);
                    latch.countDown();
                }
            }

            @Override
            public void onError(String errorMessage) {
                newList.set(null);
                latch.countDown();
            }
        });
        try {
            // Interruption prints the trace and returns null, the same value a failed request
            // produces.
            latch.await(); // 等待回调完成
            return newList.get(); // 返回结果
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 同步请求视频源
     *
     * @param videoId 视频ID
     * @param seasonId 季ID
     * @return 视频源列表，失败时返回null
     */
    public static List fetchVideoSources(int videoId, int seasonId) {
        // Same latch pattern as loadSeriesWithProgress. It blocks until getEpisodeVideoSource
        // answers, then returns the parsed CmsVideoSource list, or null after a null payload, a
        // parse failure, the error callback or an interruption.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<List> newList = new AtomicReference<>();

        ApiRepository.getInstance().getEpisodeVideoSource(videoId, seasonId, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (data != null && data.getData() != null) {
                    try {
                        List videoSources = new Gson().fromJson(
                            new Gson().toJson(data.getData()),
                            new TypeToken<List<CmsVideoSource>>() {}.getType()
                        );
                        newList.set(videoSources);
                    } catch (Exception e) {
                        e.printStackTrace();
                        newList.set(null);
                    }
                    latch.countDown();
                } else {
                    newList.set(null);
                    latch.countDown();
                }
            }

            @Override
            public void onError(String errorMessage) {
                newList.set(null);
                latch.countDown();
            }
        });

        try {
            latch.await(); // 等待回调完成
            return newList.get(); // 返回结果
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Show loading.
     *
     * @param context the context
     */
    public static void showLoading(Context context) {
        // Loads the localized loading text from the application context and shows it through
        // showLoadingDialog.
        String loadingMsg = context.getApplicationContext().getString(R.string.loading);
        showLoadingDialog(context, loadingMsg);
    }

    /**
     * Load continue watching list.
     *
     * @return the list
     */
    public static List loadContinueWatching(Context context) {
        // Builds the continue-watching list from all play records. Records without a positive
        // videoId are skipped, as are those with less than 90 * 1000 left between totalTime and
        // playTime: total 3,600,000 and play 3,550,000 leave 50,000, so that record is dropped.
        List<RecordEntity> all = PlayRecordRepository.getInstance(context).getAllRecords();

        // Latest record per series
        Map<Long, RecordEntity> tvMap = new HashMap<>();
        // Latest record per single video
        Map<Long, RecordEntity> gameMap = new HashMap<>();

        for (RecordEntity item : all) {
            if (item.getVideoId() == null || item.getVideoId() <= 0) continue;
            if ((item.getTotalTime() - item.getPlayTime()) < 90 * 1000) continue;
            // Episodes are grouped by seriesId and single videos by videoId. Each group keeps only
            // the record with the latest updateDate, and on equal dates the first one seen stays.
            if (item.getSeriesId() != null && item.getSeriesId() > 0) {
                Long key = item.getSeriesId().longValue();
                RecordEntity existed = tvMap.get(key);
                if (existed == null || item.getUpdateDate().compareTo(existed.getUpdateDate()) > 0) {
                    tvMap.put(key, item);
                }
            } else {
                Long key = item.getVideoId().longValue();
                RecordEntity existed = gameMap.get(key);
                if (existed == null || item.getUpdateDate().compareTo(existed.getUpdateDate()) > 0) {
                    gameMap.put(key, item);
                }
            }
        }

        // Series entries and single videos are merged and then sorted by updateDate, newest first,
        // so HashMap iteration order does not affect the result.
        List<RecordEntity> result = new ArrayList<>();
        result.addAll(tvMap.values());
        result.addAll(gameMap.values());

        // 按 updateDate 降序排序
        Collections.sort(result, (first, second) -> second.getUpdateDate().compareTo(first.getUpdateDate()));

        return result;
    }

    /**
     * Is logged in boolean.
     *
     * @return the boolean
     */
    public static boolean isLoggedIn() {
        // The zoku channel counts as logged in every time. Other channels read sp_is_login_new,
        // defaulting to false.
        if (ScreenUtils2.getChannel().equals("zoku")) {
            return true;
        } else {
            return PrefsManager.getInstance().getBoolean("sp_is_login_new", false);
        }
    }

    /**
     * Is premium channel.
     *
     * @return the boolean
     */
    public static boolean isPremiumChannel() {
        // True only on TV devices for the netfly or rogue channel. Unlike createLoginIntent, this
        // comparison is case-sensitive.
        return SettingsManager.getInstance().isTv && (ScreenUtils2.getChannel().equals("netfly") || ScreenUtils2.getChannel().equals("rogue"));
    }

    /**
     * 按已保存的清晰度偏好选择视频源URL，找不到时使用默认视频源
     *
     * @param source_list 视频源列表
     * @return 视频源URL，列表为空时返回空字符串
     */
    public static String selectBitrateSource(List<CmsVideoSource> source_list) {
        // Choice order: with no saved quality, the first source marked is_default = 1, else the
        // first source. With a saved quality, the first source whose quality equals it exactly,
        // else the default, else the first. For example, saved "1080P" with sources [720P default,
        // 1080P] returns the 1080P source's URL.
        if (source_list == null || source_list.isEmpty()) {
            return "";
        }

        String savedBitrate = PrefsManager.getInstance().getString("sp_vod_bitrate", null);

        if (savedBitrate == null || savedBitrate.isEmpty()) {
            // 使用默认逻辑：找到默认视频源
            CmsVideoSource defaultSource = Stream.of(source_list)
                    .filter(item -> isDefaultVideoSource(item))
                    .findFirst()
                    .orElse(source_list.get(0));
            // indexOf finds the element just chosen, so this returns that source's URL.
            return source_list.get(source_list.indexOf(defaultSource)).getVideoSource();
        }

        // 使用已保存的比特率偏好
        CmsVideoSource savedSource = Stream.of(source_list)
                .filter(item -> matchesQuality(savedBitrate, item))
                .findFirst()
                .orElse(null);

        if (savedSource != null) {
            return savedSource.getVideoSource();
        } else {
            // 在列表中未找到已保存的比特率，使用默认值
            CmsVideoSource defaultSource = Stream.of(source_list)
                    .filter(item -> isDefaultSource(item))
                    .findFirst()
                    .orElse(source_list.get(0));
            return source_list.get(source_list.indexOf(defaultSource)).getVideoSource();
        }
    }

    /**
     * 检查分辨率是否匹配
     */
    private static boolean matchesQuality(String savedBitrate, CmsVideoSource videoSource) {
        // Exact, case-sensitive comparison of the source's quality with the saved value.
        return videoSource.getSourceQuality().equals(savedBitrate);
    }

    /**
     * 检查是否为默认视频源(is_default = 1)
     */
    private static boolean isDefaultSource(CmsVideoSource videoSource) {
        return videoSource.getIsDefault() == 1;
    }

    /**
     * 检查是否为默认视频源
     */
    private static boolean isDefaultVideoSource(CmsVideoSource item) {
        return item.getIsDefault() == 1;
    }

    /**
     * 获取视频质量列表
     *
     * @return List<String>
     */
    public static List getQualityList() {
        // Seventeen labels in a fixed order from "4K" to "240". Each call builds a new list, so
        // callers may change it.
        List qualityOptions = new ArrayList();
        qualityOptions.add("4K");
        qualityOptions.add("2160P");
        qualityOptions.add("1440P");
        qualityOptions.add("CINEMAX");
        qualityOptions.add("CINEMA");
        qualityOptions.add("1080HD");
        qualityOptions.add("1080P");
        qualityOptions.add("1080");
        qualityOptions.add("720P");
        qualityOptions.add("720");
        qualityOptions.add("SD");
        qualityOptions.add("480P");
        qualityOptions.add("480");
        qualityOptions.add("360P");
        qualityOptions.add("360");
        qualityOptions.add("240P");
        qualityOptions.add("240");
        return qualityOptions;
    }

    /**
     * Open the tag selector.
     *
     * @param context       the context
     * @param launcher      the result launcher
     * @param type          the type
     * @param selectedItems the items
     * @param selectedIndex the selected index
     */
    public static void openTagSelector(Context context, ActivityResultLauncher launcher, int type, List selectedItems, int selectedIndex) {
        // selectedItems must be an ArrayList of strings, since it is cast for
        // putStringArrayListExtra; any other List type throws ClassCastException.
        Intent intent = new Intent(context, SelectTagActivity.class);

        intent.putStringArrayListExtra("selectList", (ArrayList<String>) selectedItems);

        intent.putExtra("selectIndex", selectedIndex);

        // isNetwork is true only when type equals requestCode1004.
        intent.putExtra("isNetwork", type == CommonUtils.requestCode1004);

        // The selection comes back through the launcher's registered result callback.
        launcher.launch(intent);
    }

    /**
     * Open movie info.
     *
     * @param videoId the video id
     * @param type    the type
     */
    public static void openVideoInfo(Context context, int videoId, int type) {
        // Opens the detail screen with no search name and no search result list.
        openVideoInfoWithSearch(context, videoId, type, null, null);
    }

    /**
     * Starts VideoInfoActivity with the id, the source type, and the optional search name and
     * result ids.
     */
    public static void openVideoInfoWithSearch(Context context, int videoId, int type, String searchName, List<Integer> searchVideoList) {
        Intent intent = new Intent(context, VideoInfoActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("sourceType", type);
        intent.putExtra("searchName", searchName);
        // The list is copied into an ArrayList because putIntegerArrayListExtra requires that
        // type. A null list adds no extra.
        if (searchVideoList != null) {
            intent.putIntegerArrayListExtra("searchVideoList", new ArrayList<>(searchVideoList));
        }
        context.startActivity(intent);
    }

    /**
     * Open player.
     *
     * @param url the url
     */
    public static void openPlayer(Activity activity, String url, int videoId, int type, int startTime, String startUrl, Double delayTime, int hardDecode) {
        // The zoku channel skips both gates. Otherwise the "9998" channel needs a login first, and
        // every gated channel then needs a stored check result whose expiredAt is later than its
        // nowTs. Failing that, a logged-out user is sent to login with request 100, while a
        // logged-in one triggers a sticky SubscriptionEvent and the caller closes unless it is
        // HomeActivity.
        if (!ScreenUtils2.getChannel().equals("zoku")) {
            //判断是否登录
            if (ScreenUtils2.getChannel().equals("9998") && !CommonUtils.isLoggedIn()) {
                Intent intent = CommonUtils.createLoginIntent(activity);
                activity.startActivityForResult(intent, 100);
                return;
            }
            //判断是否过期
            CheckResultBean checkEntity = (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
            // Expiry compares the two timestamps stored in the check result, not the device clock,
            // and expiredAt equal to nowTs already counts as expired.
            if (checkEntity == null || checkEntity.getExpiredAt() <= checkEntity.getNowTs()) {
                if (!CommonUtils.isLoggedIn()) {
                    Intent intent = CommonUtils.createLoginIntent(activity);
                    activity.startActivityForResult(intent, 100);
                    return;
                } else {
                    //通知更新权限
                    EventBus.getDefault().postSticky(new SubscriptionEvent("subscription"));
                    if (!(activity instanceof HomeActivity)) {
                        activity.finish();
                    }
                    return;
                }
            }
        }
        //播放记录
        AnalyticsReporter.logPlayButtonClick(videoId);

        // The click is reported before this check, so a null url still counts as a click but opens
        // no player.
        if (url == null) {
            return;
        }
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("id", videoId);
        // The type argument is sent under the "seriesId" key.
        intent.putExtra("seriesId", type);
        intent.putExtra("play_id", startUrl);
        intent.putExtra("seekAtStart", startTime);
        intent.putExtra("subtitleDelay", delayTime);
        intent.putExtra("isHardwareDecode", hardDecode);
        // unique_key carries the launch time, so each player intent gets a different extra value.
        intent.putExtra("unique_key", System.currentTimeMillis());
        // Request 100 is also used by the login redirects above, so onActivityResult receives the
        // same code for both.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Delegates to VideoListActivity.launch with the same arguments.
     */
    public static void openVideoList(Context context, int videoId, int type, int catId, String title) {
        VideoListActivity.launch(context, videoId, type, catId, title);
    }

    /**
     * The live players' login and expiry rule. False when it refuses, once it has answered: the
     * login (request 100) when nobody is logged in, else the subscription tab, closing the caller
     * unless it is the home screen.
     */
    public static boolean admitsLive(Activity context) {
        // Same gate as openPlayer, but it answers with a boolean so the caller can stop;
        // openLivePlayer relies on it.
        if (!ScreenUtils2.getChannel().equals("zoku")) {
            //判断是否登录
            if (ScreenUtils2.getChannel().equals("9998") && !CommonUtils.isLoggedIn()) {
                Intent intent = CommonUtils.createLoginIntent(context);
                context.startActivityForResult(intent, 100);
                return false;
            }
            //判断是否过期
            CheckResultBean checkEntity = (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
            if (checkEntity == null || checkEntity.getExpiredAt() <= checkEntity.getNowTs()) {
                if (!CommonUtils.isLoggedIn()) {
                    Intent intent = CommonUtils.createLoginIntent(context);
                    context.startActivityForResult(intent, 100);
                    return false;
                } else {
                    //通知更新权限
                    EventBus.getDefault().postSticky(new SubscriptionEvent("subscription"));
                    if (!(context instanceof HomeActivity)) {
                        context.finish();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts LivePlayActivity only when admitsLive allows it; on refusal, the user has already
     * been redirected.
     */
    public static void openLivePlayer(Activity context, CmsLiveChannel item) {
        if (!admitsLive(context)) {
            return;
        }
        Intent intent = new Intent(context, LivePlayActivity.class);
        // The channel is put as a Parcelable, so CmsLiveChannel must implement it or the cast
        // fails.
        intent.putExtra("channel", (android.os.Parcelable) item);
        intent.putExtra("unique_key", System.currentTimeMillis());
        context.startActivity(intent);
    }

    /**
     * Check connection on a background thread.
     */
    public static void checkConnectionAsync(Context context, BooleanCallback callback) {
        // Each call creates a new single-thread executor and runs checkConnection on it. The
        // result arrives through the callback on the main thread.
        Executors.newSingleThreadExecutor().execute(() -> checkConnection(context, callback));

    }

    /**
     * Check connection.
     */
    public static void checkConnection(Context context, BooleanCallback callback) {
        try {
            // The stored device id is used if present, otherwise the one AppContextHolder reports;
            // ScreenUtils2.buildDeviceKey turns it into the request URL.
            String sp_device_id = PrefsManager.getInstance().getString("sp_device_id", AppContextHolder.getInstance().getDeviceId());
            String url = ScreenUtils2.buildDeviceKey(sp_device_id);
            String response = ApiProxy.getInstance(context).sendRequest("GET", url, RequestConfig.DEFAULT_HEADERS, null, 30000);
            AppLogUtils.getInstance().debug("checkConnect: " + response);
            // The response is split on newlines: the first line is read as a status code and the
            // third line is parsed as the JSON body.
            List<String> responseList = Arrays.asList(response.split("\n"));
            if (responseList.size() >= 2 && responseList.get(0).equals("200")) {
                String result = responseList.get(2);
                CheckConnect checkEntity = new Gson().fromJson(result, CheckConnect.class);
                // A body code other than 200 reports false without touching stored state. A
                // missing code is treated like success.
                if (checkEntity.getCode() != null && checkEntity.getCode() != 200) {
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onResult(false);
                        });
                    }
                    return;
                }
                int expired = checkEntity.getData().getExpiredAt();
                // expiredAt is compared with the current epoch seconds. An expired device gets
                // sp_is_connect set to false and reports false.
                if (expired < (int) (System.currentTimeMillis() / 1000)) {//设备已过期
                    PrefsManager.getInstance().putBoolean("sp_is_connect", false);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onResult(false);
                        });
                    }
                } else {
                    // A device that has not expired stores the connect flag, the returned code
                    // under sp_key and the expiry, then reports true.
                    PrefsManager.getInstance().putBoolean("sp_is_connect", true);
                    PrefsManager.getInstance().putString("sp_key", checkEntity.getData().getCode());
                    PrefsManager.getInstance().putInt("sp_expired", expired);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onResult(true);
                        });
                    }
                }
            } else if (!responseList.get(0).equals("-100") && !responseList.get(0).equals("-101") && !responseList.get(0).equals("-104")) {
                // retryCount is a shared static. Starting from 0, failed attempts 1 to 3 retry
                // after one second, and the fourth failure resets it to 0 and reports false, so a
                // check gets at most four attempts.
                retryCount++;
                if (retryCount > 3) {
                    retryCount = 0;
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onResult(false);
                        });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> checkConnectionAsync(context, callback), 1000);
                }
            }
        } catch (Exception e) {
            // Any exception, a malformed body included, is logged, and the callback is not called.
            VideoLog.error("checkConnect: " + e.getMessage());
        }
    }

    /**
     * Refreshes the subscription state in sp_check_result and announces it with a sticky
     * CheckResultEvent. The zoku channel skips this.
     */
    public static void syncUserCheck(Context context) {
        if (ScreenUtils2.getChannel().equals("zoku")) {
            return;
        }
        if (isLoggedIn()) {
            // Logged-in path: user info is fetched first and its uid and userId saved. checkApp is
            // called from inside that success callback, so the app check follows the user info
            // request even when parsing it fails.
            ApiRepository.getInstance().getUserInfo(new DataCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel data) {
                    try {
                        UserInfoBean mUserInfo = new Gson().fromJson(new Gson().toJson(data.getData()), UserInfoBean.class);
                        PrefsManager.getInstance().putInt("sp_uid", mUserInfo.getUid());
                        PrefsManager.getInstance().putString("sp_user_id", mUserInfo.getUserId());
                    } catch (Exception e) {
                        VideoLog.error("Error parsing user info: " + e.getMessage());
                    }

                    ApiRepository.getInstance().checkApp(new DataCallback<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel data) {
                            // 200 stores and posts the check result. 401 clears the user ids, the
                            // check result, the login flag, the account and the token, then posts
                            // a null CheckResultEvent and a LogoutEvent. Any other code drops only
                            // the check result and posts null.
                            if (data.getCode() == 200) {
                                CheckResultBean mCheckEntity = new Gson().fromJson(new Gson().toJson(data.getData()), CheckResultBean.class);
                                PrefsManager.getInstance().putObject("sp_check_result", mCheckEntity);
                                EventBus.getDefault().postSticky(new CheckResultEvent(mCheckEntity));
                            } else if (data.getCode() == 401) {
                                PrefsManager.getInstance().remove2("sp_uid");
                                PrefsManager.getInstance().remove2("sp_user_id");
                                PrefsManager.getInstance().remove2("sp_check_result");
                                PrefsManager.getInstance().remove2("sp_is_login_new");
                                PrefsManager.getInstance().remove2("sp_account");
                                PrefsManager.getInstance().remove2("sp_token");
                                EventBus.getDefault().postSticky(new CheckResultEvent(null));
                                EventBus.getDefault().postSticky(new LogoutEvent());
                            } else {
                                PrefsManager.getInstance().remove2("sp_check_result");
                                EventBus.getDefault().postSticky(new CheckResultEvent(null));
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Request errors only show a toast; stored state stays as it was.
                            showToastOnMain(context, errorMessage);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    showToastOnMain(context, errorMessage);
                }

            });
        } else {
            // Logged-out path: the renewal endpoint supplies the check result. Any non-200 code or
            // error clears it and posts a null event.
            ApiRepository.getInstance().getRenewal(new DataCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel data) {
                    if (data.getCode() == 200) {
                        String mData = new Gson().toJson(data.getData());
                        CheckResultBean mCheckEntity = new Gson().fromJson(mData, CheckResultBean.class);
                        PrefsManager.getInstance().putObject("sp_check_result", mCheckEntity);
                        EventBus.getDefault().postSticky(new CheckResultEvent(mCheckEntity));
                    } else {
                        PrefsManager.getInstance().remove2("sp_check_result");
                        EventBus.getDefault().postSticky(new CheckResultEvent(null));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    PrefsManager.getInstance().remove2("sp_check_result");
                    EventBus.getDefault().postSticky(new CheckResultEvent(null));
                }
            });
        }

    }

    public static void dismissLoading() {
        // Dismisses through LoadingDialogManager's UI-thread variant, pairing with
        // showLoadingDialog.
        LoadingDialogManager.getInstance().dismissLoadingOnUiThread();
    }


    /**
     * Add My List.
     *
     * @param id             the id
     * @param video_pic      the video pic
     * @param title_sheet    the title sheet
     * @param video_type     the video type
     * @param name           the name
     * @param path_thumbnail the path thumbnail
     * @param score          the score
     */
    public static void addToMyList(int id, String video_pic, String title_sheet, int video_type, String name, String path_thumbnail, String score) {
        // The entry records the time it was added from DeviceInfo.getCurrentTimeMillis. It is
        // appended with no duplicate check, so toggleMyList checks isInMyList first.
        MyListBean dbEntity = new MyListBean(id, video_pic, title_sheet, video_type, name, DeviceInfo.getCurrentTimeMillis(), path_thumbnail, score);
        PrefsManager prefsManager = PrefsManager.getInstance();
        List<MyListBean> myList = prefsManager.getList("sp_my_list", MyListBean.class);

        if (myList != null) {
            myList.add(dbEntity);
        } else {
            myList = new ArrayList<>();
            myList.add(dbEntity);
        }
        prefsManager.putList("sp_my_list", myList);
        // Posted after saving, as in removeMyListItem.
        EventBus.getDefault().postSticky(new CategoryEmptyEvent());
    }

    /**
     * Is in my list boolean.
     *
     * @param id the id
     * @return the boolean
     */
    public static boolean isInMyList(int id) {
        List<MyListBean> myList = PrefsManager.getInstance().getList("sp_my_list", MyListBean.class);
        if (myList == null) return false;
        // Linear scan of the stored list by id; no stored list gives false.
        return Stream.of(myList).anyMatch(item -> item.getId() == id);
    }

    public static boolean toggleMyList(Activity context, VideoInfoBean videoInfoBean) {
        // Returns the new membership state: true after adding, false after removing. Only adding
        // shows the success toast.
        boolean inMyList = CommonUtils.isInMyList(videoInfoBean.getId());
        if (inMyList) {
            CommonUtils.removeMyListItem(videoInfoBean.getId());
        } else {
            CommonUtils.addToMyList(videoInfoBean.getId(), videoInfoBean.getVideoPic(), videoInfoBean.getBackdropPath(), videoInfoBean.getSourceType(), videoInfoBean.getTitle(), videoInfoBean.getWideBackdropPath(), videoInfoBean.getVoteAverage());
            DialogHelper.showSuccessToast(context, null);
        }
        return !inMyList;
    }

    /**
     * Show the soft keyboard once the edit text has been laid out.
     *
     * @param editText the edit text
     */
    public static void postShowKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Posting lets the edit text finish attaching and get its window token first; showKeyboard
        // checks both.
        editText.post(() -> showKeyboard(editText));
    }

    public static void showKeyboard(EditText editText) {
        try {
            // Views that are detached, or whose activity is finishing or destroyed, are skipped.
            if (!isViewAlive(editText)) return;

            // Focus is requested first, because the soft input is shown for the focused view.
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            IBinder windowToken = editText.getWindowToken();
            // Without a window token the view is not in a window, and the request is skipped.
            if (imm != null && windowToken != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }

        } catch (Throwable t) {
            // 防止极少数情况触发TV系统崩溃
        }
    }

    public static boolean isViewAlive(View v) {
        if (v == null) return false;
        // An attached view may still belong to an activity that is finishing or destroyed. That is
        // checked next when the context is an Activity; a wrapped context skips the check.
        if (!v.isAttachedToWindow()) return false;

        Context context = v.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return false;
            if (activity.isDestroyed()) return false;
        }

        return true;
    }

}
