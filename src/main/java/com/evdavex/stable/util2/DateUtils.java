/*
 * Date helpers built on java.text: comparing short date or time strings, formatting epoch
 * milliseconds with shared patterns, parsing with several fallback patterns, and making
 * timestamp-based file names. The comparison methods derive one pattern from the first argument
 * and parse both strings with it, returning false on any parse failure.
 */
package com.evdavex.stable.util2;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */

public class DateUtils {
    /**
     * yyyy-MM-dd-HH-mm-ss
     */
    private static final DateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * yyyy-MM-dd HH-mm-ss
     */
    private static final DateFormat DATE_TIME_DASH_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * yyyy-MM-dd
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * yyyy-MM-dd HH:mm
     */
    private static final DateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Order matters because parse reads only a matching prefix: if the date-only pattern came
     * first, a full date-time would lose its time part.
     */
    private static final DateFormat[] FALLBACK_FORMATS = new DateFormat[]{DATE_TIME_FORMAT, MINUTE_FORMAT, DATE_FORMAT};
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.#");


    /**
     * 判断 first 是否晚于 second
     */
    public static boolean isDateAfter(String first, String second, String type) {
        // With a dash, the pattern is yyyy-MM-dd only when type is "day", otherwise yyyy-MM. That
        // pattern reads just the year and month, so two days in one month compare as equal and
        // give false. Without a dash, the pattern is HH:mm.
        String format = first.contains("-") ? "yyyy-MM-dd" : "HH:mm";
        if (first.contains("-") && !StringUtils.equals("day", type))
            format = "yyyy-MM";
        SimpleDateFormat simpleFormatter = new SimpleDateFormat(format);
        try {
            Date dateOne = simpleFormatter.parse(first);
            Date dateTwo = simpleFormatter.parse(second);
            return dateOne.after(dateTwo);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 判断 first 是否早于 second
     */
    public static boolean isDateBefore(String first, String second, String type) {
        String format = first.contains("-") ? "yyyy-MM-dd" : "HH:mm";
        if (first.contains("-") && !StringUtils.equals("day", type))
            format = "yyyy-MM";
        SimpleDateFormat simpleFormatter = new SimpleDateFormat(format);
        try {
            Date dateOne = simpleFormatter.parse(first);
            Date dateTwo = simpleFormatter.parse(second);
            return dateOne.before(dateTwo);
        } catch (ParseException e) {
            return false;
        }
    }

    public static final String getCurrentTime() {
        Date currTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(currTime);

    }

    public static String formatDateTimeDashed(long timestamp) {
        // The long is boxed, and DateFormat.format(Object) reads it as epoch milliseconds.
        return DATE_TIME_DASH_FORMAT.format(timestamp);
    }

    /**
     * 当前毫秒时间戳的末尾若干位
     */
    public static String getMillisSuffix(int minLength) {
        long currTime = System.currentTimeMillis();
        String timeText = String.valueOf(currTime);
        int timeTextLength = timeText.length();
        // Clamps to the digit count: minLength 3 returns the last three digits, and any value
        // larger than the string returns the whole string.
        if (minLength >= timeTextLength) minLength = timeTextLength;
        int startCharIndex = timeTextLength - minLength;
        return timeText.substring(startCharIndex);
    }

    /**
     * 获取文件时间戳，格式 yyyy-MM-dd-HH-mm-ss
     */
    public static String getFileTimestamp() {
        Date date = new Date();
        return FILE_TIMESTAMP_FORMAT.format(date);
    }

    /**
     * 获取近似不重复的文件名，有一定概率相同
     */
    public static String getUniqueFileName() {
        // The last three digits of epoch millis are the millisecond within the current second,
        // which adds sub-second resolution to the timestamp. Calls in the same millisecond still
        // collide.
        return getFileTimestamp() + "-" + getMillisSuffix(3);
    }

    public static String formatDateTime(long timestamp) {
        return DATE_TIME_FORMAT.format(timestamp);
    }

    public static long parseToMillis(String dateTime) {
        // Empty input yields the current time instead of an error.
        if (StringUtils.isEmpty(dateTime))
            return System.currentTimeMillis();

        Date date = null;
        for (DateFormat format : FALLBACK_FORMATS) {
            try {
                date = format.parse(dateTime);
                if (date != null) {
                    break;
                }
            } catch (Exception e) {
                continue;
            }
        }
        // Unparseable input also becomes the current time, so callers can't tell it apart from a
        // real "now".
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    public static String formatDate(long timestamp) {
        return DATE_FORMAT.format(timestamp);
    }
}
