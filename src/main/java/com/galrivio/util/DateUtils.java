/*
 * Turns timestamps and date strings into display text: absolute dates and times, clock-style
 * durations, and Chinese or English "time ago" labels. Each method builds its own SimpleDateFormat
 * on every call, so no formatter state is shared between calls or threads. The duration formatters
 * pin the zone to GMT+0 so that a count of milliseconds since the epoch prints as elapsed time,
 * while formatLocalDateTime and currentFileStamp use the device zone. Both relative-time methods
 * use the same buckets, with a month of 30 days and a year of 12 such months.
 */
package com.galrivio.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static String LOG_TAG = "Tag";

    /**
     * Bucket limits for formatRelativeDate; MONTH_MS is 30 days, so YEAR_MS is 360 days rather
     * than a calendar year.
     */
    private static final long MINUTE_MS  = 60000L;
    private static final long HOUR_MS    = MINUTE_MS * 60L;
    private static final long DAY_MS     = HOUR_MS * 24L;
    private static final long MONTH_MS   = DAY_MS * 30L;
    private static final long YEAR_MS    = MONTH_MS * 12L;

    /**
     * 日期数据转换方法
     * @param strDate
     * @return 本地默认格式的日期，无法转换时返回空字符串
     */
    public static String formatIsoDate(String strDate){
        // Digits without separators around a literal T; the Z is matched as plain text, so the
        // string is read in the device zone, not UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
        Date date = null;
        try {
            if(strDate != null){
                date = sdf.parse(strDate);
                Log.d(LOG_TAG, "covertDate: " + date.toString());
                // Only a successful parse returns a date, in the locale's default date style; null
                // input and a parse failure both end at the empty string below.
                return SimpleDateFormat.getDateInstance().format(date);
            }else{
                date = new Date();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  "";
    }

    /**
     * 日期转换（xx小时前,xx分钟前）
     */
    public static String formatRelativeDate(String strDate){
        // The string is read in the device zone; a null input is treated as now and so yields 0
        // minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            if(strDate != null){
                date = sdf.parse(strDate);
            }else{
                date = new Date();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returned unchanged when parsing fails and date stays null.
        String ret = "0分钟前";
        if (date != null) {
            long currentMillis = System.currentTimeMillis();
            long diffTime = currentMillis - date.getTime();
            // Each branch truncates by integer division: a gap of 90 minutes (5,400,000 ms) passes
            // HOUR_MS, stays under DAY_MS and gives 1小时前. A time in the future makes diffTime
            // negative and lands in this first branch.
            if (diffTime < HOUR_MS) {
                //资讯时间为一个小时内
                int minute = (int) (diffTime / MINUTE_MS);
                ret = minute + "分钟前";
            } else if (diffTime < DAY_MS) {
                int hour = (int) (diffTime / HOUR_MS);
                ret = hour + "小时前";
            }else if (diffTime < MONTH_MS) {
                int day = (int) (diffTime / DAY_MS);
                ret = day + "天前";
            } else if (diffTime < YEAR_MS) {
                int mon = (int) (diffTime / MONTH_MS);
                ret = mon + "个月前";
            } else {
                int year = (int) (diffTime / YEAR_MS);
                ret = year + "年前";
            }
        }

        return ret;
    }

    /**
     * 将秒格式化为时分秒
     */
    public static String formatSeconds(int second) {
        // Formatting second*1000 as an epoch offset in GMT+0 prints it as a clock duration: 3725
        // gives 01:02:05. HH is hour-of-day, so hours wrap after 23.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(new Date(second * 1000));
    }

    /**
     * 将ms格式化为分:秒.毫秒
     */
    public static String formatMillis(long ms) {
        // mm drops whole hours, so 3,723,456 ms prints 02:03.456.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss.SSS", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(ms);
    }

    /**
     * 格式化日期
     * @return yyyy-MM-dd
     */
    public static String formatDay(long ms) {
        // The calendar day is taken in UTC, so near midnight it can differ from the device's local
        // date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(new Date(ms));
    }

    /**
     * 将ms格式化为指定的时间 不依赖本地时区
     */
    public static String formatDateTimeUtc(long ms) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(ms);
    }

    /**
     * 格式化当前手机本地时间为字符串 并用于文件命名
     */
    public static String currentFileStamp() {
        // Device-zone time with an underscore and no colons, so the result can sit in a file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault());
        return simpleDateFormat.format(System.currentTimeMillis());
    }

    /**
     * 格式化为本地的时间字符串
     */
    public static String formatLocalDateTime(long ms){
        // Uses the device's default zone and locale, unlike formatDateTimeUtc.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(ms);
    }

    /**
     * 格式化短时长
     * @return 10:15
     */
    public static String formatShortDuration(int ms) {
        // m is minute-within-hour, so 615,000 ms gives 10:15, but a length of an hour or more
        // loses its hours.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(new Date(ms));
    }

    /**
     * 格式化时间
     *
     * @param time 单位秒
     */
    public static String formatDuration(int time) {
        String formatString = "mm:ss";
        // Only lengths of an hour or more switch pattern; anything under 3600 s keeps mm:ss. For
        // example, 4000 s picks H:mm:ss and prints 1:06:40, and 36000 s prints 10:00:00.
        if (time < 600 || time >= 3600) {
            if (time >= 3600 && time < 36000) {
                formatString = "H:mm:ss";
            } else if (time >= 36000) {
                formatString = "HH:mm:ss";
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(new Date(time * 1000));
    }

    /**
     * 格式化相对时间
     */
    public static String formatRelativeTime(long sourceTime) {
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed whole seconds. Every bucket then divides with long integer arithmetic, so 7200 s
        // gives 2 hours and 86399 s still gives 23 hours.
        long destTime = (currentTimeMillis - sourceTime) / 1000;

        // The language follows CommonUtils.isChinese(); both branches use the same 30-day month
        // and 360-day year limits.
        if (CommonUtils.isChinese()) {
            if (destTime < 60 * 60) {
                return destTime / 60 + "分钟前";
            } else if (destTime < 60 * 60 * 24) {
                return destTime / 60 / 60 + "小时前";
            } else if (destTime < 60 * 60 * 24 * 30) {
                return destTime / 60 / 60 / 24 + "天前";
            } else if (destTime < 60 * 60 * 24 * 30 * 12) {
                return destTime / 60 / 60 / 24 / 30 + "个月前";
            } else {
                return destTime / 60 / 60 / 24 / 30 / 12 + "年前";
            }
        } else {
            if (destTime < 60 * 60) {
                return destTime / 60 + " minutes ago";
            } else if (destTime < 60 * 60 * 24) {
                return destTime / 60 / 60 + " hours ago";
            } else if (destTime < 60 * 60 * 24 * 30) {
                return destTime / 60 / 60 / 24 + " days ago";
            } else if (destTime < 60 * 60 * 24 * 30 * 12) {
                return destTime / 60 / 60 / 24 / 30 + " months ago";
            } else {
                return destTime / 60 / 60 / 24 / 30 / 12 + " years ago";
            }
        }
    }

}
