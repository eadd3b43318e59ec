package com.syvenor.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DeviceInfo {
    /**
     * 把日期格式化为UTC日期
     */
    public static String formatDateUtc(Date date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));//设置时区
        return sdf.format(date);
    }

    /**
     * 按指定语言环境格式化日期
     */
    public static String formatDateWithLocale(Date date, String formatter, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, locale);
        return sdf.format(date);
    }

    /**
     * 把日期格式化为本地时区的日期
     */
    public static String formatDateUs(Date date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        return sdf.format(date);
    }
    /**
     * 把日期格式化为UTC日期
     */
    public static String formatMillis(long millis, String formatter) {
        Date date = toDate(millis);
        return formatDateUtc(date, formatter);
    }
    public static String formatDuration(int dur, String formatter) {
        int h = dur / 60 / 60;
        int m = (dur % (60 * 60)) / 60;
        int s = (dur % (60 * 60)) % 60;
        return String.format(formatter, h, m, s);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * 把时间字符串转时间戳
     */
    public static long parseDateToMillis(String date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        try {
            Date d = sdf.parse(date);
            if (d != null) {
                return d.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**获取当前本地时间
     */
    public static String getCurrentDateTime() {
        return formatDateUs(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前时间戳
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**获取当前UTC时间
     */
    public static String getCurrentDateTimeUtc() {
        return formatDateUtc(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**获取当前UTC时间
     */
    public static String getCurrentDate(String formatter) {
        return formatDateUtc(new Date(), formatter);
    }

    public static String getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String day = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
        }
        return day;
    }

    /**获取当前时间：年-月-日 时:分:秒.毫秒*/
    public static String getCurrentTimestampMillis() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(System.currentTimeMillis());
    }

    /**获取正常运行的时间：年-月-日 时:分:秒.毫秒*/
    public static String getUptimeTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(SystemClock.uptimeMillis());
    }

    /**
     * 获取当前 UTC 时间，并按指定格式格式化。
     *
     * @param pattern 指定的日期格式
     * @return 格式化后的 UTC 时间字符串
     */
    public static String getUtcNowFormatted(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(System.currentTimeMillis());
    }

    public static boolean isSameDay(long timestamp) {
        if (timestamp <= 0) return false;

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
               calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
               calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }
}
